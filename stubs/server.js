// Local stand-in server for the outside services the program talks to (Firestore, Firebase Auth,
// Firebase Storage, exchange rate pages, update check, Gmail SMTP, the CRM backend and its
// socket.io server, Meta's Graph API, Apps Script, the cloud functions, Google Drive; see README.md).
// One process: a SOCKS5 server on 127.0.0.1 that the JVM is pointed at with -DsocksProxyHost. For each
// connection it reads the host and port asked for; port 80 goes as plain HTTP to one HTTP app, other
// ports end TLS with a certificate for that host (certs.js) first, and port 465 then speaks SMTP
// (routes/mail.js). The HTTP app answers by Host header and path (routes/*.js). A plain HTTP control
// port answers the same routes by path alone, for seeding data in tries and tests.
'use strict';
const net = require('net');
const tls = require('tls');
const http = require('http');
const { log, fail, sendJson, flushAll } = require('./util');
const certs = require('./certs');
const mail = require('./routes/mail');

const SOCKS_PORT = Number(process.env.STUB_PORT || 1080);
const HTTP_PORT = Number(process.env.STUB_HTTP_PORT || 8099);

// Each route: hosts it serves, a test on the path, and handle(req, res, url, host).
const routes = [
  ...require('./routes/firestore').routes,
  ...require('./routes/auth').routes,
  ...require('./routes/storage').routes,
  ...require('./routes/data').routes,
  ...require('./routes/crm').routes,
  ...require('./routes/meta').routes,
  ...require('./routes/appscript').routes,
  ...require('./routes/cloudfn').routes,
  ...require('./routes/gdrive').routes,
  { hosts: [], match: (p) => p === '/_stub/health', handle: (req, res) => sendJson(res, 200, { ok: true }) },
];

async function app(req, res) {
  const url = new URL(req.url, 'http://stub');
  // Through the proxy the Host header picks the service; on the control port the path alone
  // does, unless an X-Stub-Host header names the host.
  const proxied = req.socket.stubHost !== undefined;
  const host = String((proxied ? req.headers.host || req.socket.stubHost : req.headers['x-stub-host']) || '')
    .replace(/:\d+$/, '').toLowerCase();
  res.on('finish', () => log(`${host || '(control)'} ${req.method} ${req.url} -> ${res.statusCode}`));
  const route = routes.find((r) => (!host || r.hosts.includes(host)) && r.match(url.pathname));
  try {
    if (!route) throw fail(404, { error: { code: 404, message: `stub: no route for ${host}${url.pathname}` } });
    await route.handle(req, res, url, host);
  } catch (e) {
    if (!e.status) log(e.stack);
    if (res.headersSent) return res.end();
    sendJson(res, e.status || 500, e.body || { error: { code: 500, message: String(e.message) } });
  }
}

const httpServer = http.createServer(app);
httpServer.on('clientError', (e, socket) => socket.destroy());
// The CRM backend's socket.io server answers /socket.io/ on every host and on the control port.
require('./routes/crm').attach(httpServer);

function parseConnect(b) {
  if (b.length < 5) return null;
  const atyp = b[3];
  let host;
  let at;
  if (atyp === 1) {
    at = 8;
    host = [...b.subarray(4, 8)].join('.');
  } else if (atyp === 3) {
    at = 5 + b[4];
    host = b.toString('latin1', 5, at);
  } else if (atyp === 4) {
    at = 20;
    host = [...Array(8).keys()].map((i) => b.readUInt16BE(4 + 2 * i).toString(16)).join(':');
  } else {
    return { cmd: -1 };
  }
  if (b.length < at + 2) return null;
  return { cmd: b[1], host, port: b.readUInt16BE(at) };
}

function connected(socket, host, port) {
  log(`socks connect ${host}:${port}`);
  if (port === 80) {
    socket.stubHost = host;
    httpServer.emit('connection', socket);
    return;
  }
  const secure = new tls.TLSSocket(socket, {
    isServer: true,
    secureContext: certs.contextFor(host),
    SNICallback: (name, cb) => cb(null, certs.contextFor(name)),
    ALPNProtocols: ['http/1.1'],
  });
  secure.on('error', (e) => log(`tls ${host}:${port}: ${e.message}`));
  secure.stubHost = host;
  if (port === 465) mail.smtpSession(secure, host);
  else httpServer.emit('connection', secure);
}

// SOCKS5 without authentication, CONNECT only (RFC 1928).
const socks = net.createServer((socket) => {
  let buf = Buffer.alloc(0);
  let greeted = false;
  socket.on('error', (e) => log(`socks: ${e.message}`));
  const onData = (chunk) => {
    buf = Buffer.concat([buf, chunk]);
    if (!greeted) {
      if (buf.length < 2 || buf.length < 2 + buf[1]) return;
      if (buf[0] !== 5) return socket.destroy();
      const methods = buf.subarray(2, 2 + buf[1]);
      buf = buf.subarray(2 + buf[1]);
      if (!methods.includes(0)) return socket.end(Buffer.from([5, 0xff]));
      socket.write(Buffer.from([5, 0]));
      greeted = true;
    }
    const req = parseConnect(buf);
    if (!req) return;
    if (req.cmd !== 1) return socket.end(Buffer.from([5, req.cmd === -1 ? 8 : 7, 0, 1, 0, 0, 0, 0, 0, 0]));
    socket.removeListener('data', onData);
    socket.write(Buffer.from([5, 0, 0, 1, 127, 0, 0, 1, 0, 0]));
    // The client sends nothing more before this reply, so no bytes are left in buf.
    connected(socket, req.host, req.port);
  };
  socket.on('data', onData);
});

process.on('uncaughtException', (e) => log('uncaught:', e.stack));
for (const sig of ['SIGTERM', 'SIGINT']) {
  process.on(sig, () => {
    flushAll();
    process.exit(0);
  });
}

for (const server of [socks, httpServer]) {
  server.on('error', (e) => {
    log(`cannot listen: ${e.message}`);
    process.exit(1);
  });
}
socks.listen(SOCKS_PORT, '127.0.0.1', () => {
  httpServer.listen(HTTP_PORT, '127.0.0.1', () => log(`stub listening: socks5 127.0.0.1:${SOCKS_PORT}, control http://127.0.0.1:${HTTP_PORT}`));
});
