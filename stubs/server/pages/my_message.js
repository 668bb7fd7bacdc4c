User.my_message = {V: {create: V(function (r) {
  return L(r, function (m) {
    return P('<b>' + E(m.unickname) + '</b>：' + E(m.mbcontent) + ' ' + T(m.mbtime) + ' '
      + A('/pro/home/accord_info.html?artitle=' + Q('志愿者详情') + '&uid=' + m.mbtouid, '查看'));
  });
})}};
