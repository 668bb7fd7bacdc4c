Home.station_news = {V: {create: V(function (r) {
  return L(r, function (a) {
    return P(I(a.arimg) + A('/pro/home/news_info.html?artitle=' + Q(a.artitle) + '&arid=' + a.arid, a.artitle) + '<br>'
      + E(a.ardescription) + ' ' + E(a.date) + (a.tel ? ' ' + A('tel:' + a.tel, a.tel) : ''));
  });
})}};
