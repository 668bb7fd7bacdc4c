Home.accord_info = {V: {create: V(function (r) {
  var v = r.accord_info;
  return '<h3>' + I(v.uheadimg) + E(v.unickname) + '</h3>' + P(E(v.ulevel) + '星志愿者') + '<h4>留言</h4>'
    + L(r.message, function (m) {
      return P('<b>' + E(m.unickname) + '</b>：' + E(m.mbcontent) + ' ' + A('lanjie?mbtoid=' + m.mbid + '&unickname=' + Q(m.unickname), '回复'));
    });
})}};
