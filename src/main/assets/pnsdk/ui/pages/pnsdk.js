/* Shared by the SDK's pages.
 * To native: PnSDKNative.Method(JSON) with "method", "promiseId" and the action's fields (JsBridge.Method);
 * native answers through PnSDK.resolvePromise({promiseId, result, error}) and, once a page has loaded,
 * may call the page's own PnSDKEntry(...).
 * The SDK's web service is not part of this project: PN.post(path, body) POSTs JSON to
 * "<server from pnsdk/config.json>/<path>" and fails plainly when "server" is empty.
 * Paths used: init, login, sms, alive, antiaddiction, logout, verify. A sign-in answer holds {jwt}. */
var PN = {
  seq: 0,
  waiting: {},
  call: function (method, fields) {
    var msg = fields || {};
    msg.method = method;
    msg.promiseId = 'p' + (++PN.seq);
    return new Promise(function (resolve) {
      PN.waiting[msg.promiseId] = resolve;
      if (window.PnSDKNative) PnSDKNative.Method(JSON.stringify(msg));
      else PN.text('Not inside the app: PnSDKNative is missing.');
    });
  },
  config: function () {
    return PN.call('params').then(function (m) {
      var p = m.result || {}, c = {};
      try { c = JSON.parse(p.config || '{}'); } catch (e) {}
      delete p.config;
      c.params = p;
      return c;
    });
  },
  post: function (path, body) {
    return PN.config().then(function (c) {
      if (!c.server) throw new Error('No server is set ("server" in pnsdk/config.json is empty), so "' + path + '" cannot be done.');
      body = body || {};
      body.params = c.params;
      return fetch(c.server.replace(/\/+$/, '') + '/' + path, {
        method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)
      }).then(function (r) {
        if (!r.ok) throw new Error('The server answered ' + r.status + ' to "' + path + '".');
        return r.json();
      });
    });
  },
  jwt: function () {
    return PN.call('get', {key: 'jwt', defaultvalue: '', persistence: true}).then(function (m) { return m.result || ''; });
  },
  signIn: function (jwt) {
    if (!jwt) throw new Error('The server gave no passport.');
    PN.call('save', {key: 'jwt', value: jwt, persistence: true});
    PN.call('save', {key: 'privateSigned', value: 'true', persistence: false});
    PN.call('notify', {notice: 'PnSDKPassportNotification'});
  },
  text: function (t) {
    var e = document.getElementById('msg');
    if (e) e.textContent = t;
  },
  show: function (t) {
    PN.text(t);
    if (window.PnSDKNative) PN.call('log', {msg: location.pathname.split('/').pop(), logs: String(t)});
  },
  fail: function (e) { PN.show(e && e.message ? e.message : String(e)); }
};

var PnSDK = {
  resolvePromise: function (m) {
    var f = PN.waiting[m.promiseId];
    delete PN.waiting[m.promiseId];
    if (f) f(m);
  }
};
