Home.help_home = {V: {create: V(function (r) {
  return A('/app/Homeapp/station.json', '刷新') + L(r, function (s) {
    return P(A('/pro/home/station_news.html?cname=' + Q(s.sname) + '&cid=' + s.sid, s.sname) + '<br>' + E(s.saddress) + ' ' + A('tel:' + s.stel, s.stel));
  });
})}};
