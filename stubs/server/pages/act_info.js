Home.act_info = {V: {create: V(function (r) {
  var a = JSON.parse(r.act);
  return '<h3>' + E(a.acname) + '</h3>' + I(a.acimg) + P(T(a.actime))
    + P(E(a.acdescription) + '，' + E(a.count) + '人关注')
    + P(A('/zhifu.html', '我要捐款') + ' ' + A('/wdhd.html', '我的活动'))
    + P(A('/denglu.html', '登录') + ' ' + A('/wsxx.html', '完善信息') + ' ' + A('tel:' + a.actel, '电话咨询'));
})}};
