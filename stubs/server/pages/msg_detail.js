Home.msg_detail = {V: {create: V(function (r) {
  var a = r.info;
  return '<h3>' + E(a.pname) + '</h3>' + I(a.arimg) + P(E(a.ardescription)) + P('收入 ' + E(a.moneyin) + ' 元，支出 ' + E(a.moneyout) + ' 元');
})}};
