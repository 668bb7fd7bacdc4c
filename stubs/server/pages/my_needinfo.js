Home.msg_info = {V: {create: V(function (r) {
  return L(r, function (p) {
    return '<h3>' + E(p.pname) + '</h3>' + P(['审核中', '审核通过', '审核未通过'][p.pcheck] || '') + (p.pimimg || []).map(I).join('')
      + P(E(p.pdescription)) + P('期望金额 ' + Y(p.phopemoney) + ' 元' + (p.pnote ? '；物资：' + E(p.pnote) : '')) + P(T(p.pstarttime));
  });
})}};
