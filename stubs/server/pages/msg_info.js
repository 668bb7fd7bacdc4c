Home.msg_info = {V: {create: V(function (r) {
  var p = r.msg;
  return '<h3>' + E(p.pname) + '</h3>' + I(p.img) + P(E(p.puname) + ' ' + T(p.pstarttime)) + P(E(p.pdescription))
    + P('期望金额 ' + Y(p.phopemoney) + ' 元，已筹 ' + Y(p.got) + ' 元' + (p.pnote ? '；物资：' + E(p.pnote) : ''))
    + P(A('/zhifu.html', '我要捐款') + ' ' + A('/denglu.html', '登录') + ' ' + A('/wsxx.html', '完善信息') + ' ' + A('tel:' + p.pumobile, '联系求助人'));
})}};
