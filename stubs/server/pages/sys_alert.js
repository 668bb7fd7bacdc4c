User.sys_alert = {V: {create: V(function (r) {
  return L(r, function (a) { return P(E(a.text) + ' ' + T(a.time)); });
})}};
