// The server puts this and pages/NAME.js into the page it serves as /pro/home|user/NAME.html.
// The app then calls NAME's function, e.g. Home.act_info.V.create(envelope), on every load.
var Home = {}, Homewap = {}, User = {};
function E(s) { return String(s == null ? '' : s).replace(/[&<>"']/g, function (c) { return '&#' + c.charCodeAt(0) + ';'; }); }
function Q(s) { return encodeURIComponent(s == null ? '' : s); }
function P(h) { return '<p>' + h + '</p>'; }
function A(url, label) { return '<a href="' + E(url) + '">' + E(label) + '</a>'; }
function I(url) { return url ? '<img src="' + E(url) + '" width="64" height="64"> ' : ''; }
function T(s) { return /^\d{9,}$/.test(s) ? new Date(s * 1000).toLocaleString() : E(s); }
function Y(fen) { return ((Number(fen) || 0) / 100).toFixed(2); }
function L(rows, f) { var h = ''; for (var i = 0; rows && i < rows.length; i++) h += f(rows[i]); return h || P('暂无内容'); }
function V(f) {
  return function (env, cid) {
    if (typeof env == 'string') env = JSON.parse(env);
    var ok = env && env.statu === 0;
    document.getElementById('m').innerHTML = ok ? f(env.result, cid) : P(E(env ? env.result : '没有数据'));
  };
}
