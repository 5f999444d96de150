// Stands in for Gmail's SMTP server over SSL (smtp.gmail.com:465, reached through the SOCKS proxy
// after TLS): EHLO/HELO, AUTH LOGIN/PLAIN (any credentials are accepted), MAIL FROM, RCPT TO, DATA,
// RSET, NOOP, QUIT. Each message is written as it was received to .cache/outbox/*.eml, with the
// envelope in X-Stub-* header lines on top.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { CACHE, log } = require('../util');

const OUTBOX = path.join(CACHE, 'outbox');

// Writes one message (raw RFC 822 text) to the outbox; returns the file path.
function writeOutbox(raw, envelope) {
  fs.mkdirSync(OUTBOX, { recursive: true });
  const stamp = new Date().toISOString().replace(/[:.]/g, '-');
  const file = path.join(OUTBOX, `${stamp}-${crypto.randomBytes(3).toString('hex')}.eml`);
  const head = Object.entries(envelope).map(([k, v]) => `X-Stub-${k}: ${v}\r\n`).join('');
  fs.writeFileSync(file, Buffer.from(head + raw, 'latin1'));
  log(`mail written to ${file}`);
  return file;
}

function smtpSession(socket, host) {
  const say = (line) => socket.write(line + '\r\n');
  let buffer = '';
  let state = 'command'; // or auth-user, auth-pass, auth-plain, data
  let user = '';
  let from = null;
  let to = [];
  let data = [];

  const b64 = (s) => Buffer.from(s, 'base64').toString('utf8');
  const reset = () => { from = null; to = []; data = []; };

  function command(line) {
    const [verb, ...rest] = line.split(' ');
    const arg = rest.join(' ');
    switch (verb.toUpperCase()) {
      case 'EHLO': reset(); return say(`250-${host} at your service\r\n250-SIZE 35882577\r\n250-8BITMIME\r\n250-AUTH LOGIN PLAIN\r\n250 SMTPUTF8`);
      case 'HELO': reset(); return say(`250 ${host} at your service`);
      case 'AUTH': {
        const [mech, initial] = rest;
        if (/^LOGIN$/i.test(mech)) {
          if (initial) { user = b64(initial); state = 'auth-pass'; return say('334 UGFzc3dvcmQ6'); }
          state = 'auth-user';
          return say('334 VXNlcm5hbWU6');
        }
        if (/^PLAIN$/i.test(mech)) {
          if (initial) { user = b64(initial).split('\0')[1] || ''; return say('235 2.7.0 Accepted'); }
          state = 'auth-plain';
          return say('334 ');
        }
        return say('504 5.5.4 Unrecognized authentication type');
      }
      case 'MAIL': reset(); from = arg.replace(/^FROM:\s*/i, ''); return say('250 2.1.0 OK');
      case 'RCPT':
        if (from === null) return say('503 5.5.1 MAIL first');
        to.push(arg.replace(/^TO:\s*/i, ''));
        return say('250 2.1.5 OK');
      case 'DATA':
        if (!to.length) return say('503 5.5.1 RCPT first');
        state = 'data';
        return say('354 Go ahead');
      case 'RSET': reset(); return say('250 2.1.5 Flushed');
      case 'NOOP': return say('250 2.0.0 OK');
      case 'QUIT': say('221 2.0.0 closing connection'); return socket.end();
      default: return say('502 5.5.1 Unrecognized command');
    }
  }

  function line(l) {
    if (state === 'data') {
      if (l !== '.') return data.push(l.startsWith('.') ? l.slice(1) : l);
      writeOutbox(data.join('\r\n') + '\r\n', { 'Auth-User': user, 'Mail-From': from, 'Rcpt-To': to.join(', ') });
      state = 'command';
      reset();
      return say('250 2.0.0 OK queued');
    }
    if (state === 'auth-user') { user = b64(l); state = 'auth-pass'; return say('334 UGFzc3dvcmQ6'); }
    if (state === 'auth-pass') { state = 'command'; return say('235 2.7.0 Accepted'); }
    if (state === 'auth-plain') { user = b64(l).split('\0')[1] || ''; state = 'command'; return say('235 2.7.0 Accepted'); }
    return command(l);
  }

  socket.setEncoding('latin1');
  socket.on('data', (chunk) => {
    buffer += chunk;
    let i;
    while ((i = buffer.indexOf('\r\n')) >= 0) {
      const l = buffer.slice(0, i);
      buffer = buffer.slice(i + 2);
      line(l);
    }
  });
  socket.on('error', (e) => log(`smtp ${host}: ${e.message}`));
  say(`220 ${host} ESMTP stub ready`);
}

module.exports = { smtpSession, writeOutbox };
