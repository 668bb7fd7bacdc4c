Home.news_detail = {V: {create: V(function (r) {
  var a = r.article;
  return '<h3>' + E(a.artitle) + '</h3>' + I(a.arimg) + P(E(a.date)) + P(E(a.ardescription));
})}};
