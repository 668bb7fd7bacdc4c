Home.msg_info = {V: {create: V(function (r) {
  return '<h3>' + E(r.msg.pname || r.msg.acname) + '</h3>' + I(r.msg.img || r.msg.acimg)
    + L(r.bills, function (b) { return P(Y(b.bprice) + ' 元 ' + T(b.ptime) + ' 已支付'); });
})}};
