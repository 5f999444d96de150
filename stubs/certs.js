// Stands in for the real sites' TLS certificates: for each host the program connects to, a
// certificate (SAN = that host) signed by the local CA that `stubs/start` makes
// (.cache/ca.pem, trusted by the JVM through .cache/truststore.jks). Made on demand with
// openssl and kept in .cache/certs/.
'use strict';
const fs = require('fs');
const net = require('net');
const path = require('path');
const tls = require('tls');
const crypto = require('crypto');
const { execFileSync } = require('child_process');
const { CACHE, log } = require('./util');

const DIR = path.join(CACHE, 'certs');
const CA = path.join(CACHE, 'ca.pem');
const CA_KEY = path.join(CACHE, 'ca.key');
const KEY = path.join(DIR, 'host.key');
const contexts = new Map();

function makeCert(host) {
  const file = path.join(DIR, host.replace(/[^a-z0-9.-]/g, '_') + '.pem');
  if (fs.existsSync(file)) return file;
  fs.mkdirSync(DIR, { recursive: true });
  if (!fs.existsSync(KEY)) execFileSync('openssl', ['genrsa', '-out', KEY, '2048'], { stdio: 'pipe' });
  const ext = file + '.ext';
  fs.writeFileSync(ext, [
    `subjectAltName=${net.isIP(host) ? 'IP' : 'DNS'}:${host}`,
    'basicConstraints=CA:FALSE',
    'keyUsage=critical,digitalSignature,keyEncipherment',
    'extendedKeyUsage=serverAuth',
    'subjectKeyIdentifier=hash',
    'authorityKeyIdentifier=keyid',
  ].join('\n') + '\n');
  const csr = execFileSync('openssl', ['req', '-new', '-key', KEY, '-subj', `/CN=${host.slice(0, 64)}`]);
  execFileSync('openssl', ['x509', '-req', '-CA', CA, '-CAkey', CA_KEY, '-days', '825',
    '-set_serial', '0x' + crypto.randomBytes(12).toString('hex'), '-extfile', ext, '-out', file + '.tmp'],
  { input: csr, stdio: ['pipe', 'pipe', 'pipe'] });
  fs.renameSync(file + '.tmp', file);
  fs.unlinkSync(ext);
  log(`made certificate for ${host}`);
  return file;
}

function contextFor(host) {
  host = String(host || '').toLowerCase();
  if (!net.isIP(host) && !/^[a-z0-9_-]+(\.[a-z0-9_-]+)*$/.test(host)) host = 'localhost';
  if (!contexts.has(host)) {
    const cert = fs.readFileSync(makeCert(host)); // makes the shared host key first if needed
    contexts.set(host, tls.createSecureContext({ key: fs.readFileSync(KEY), cert }));
  }
  return contexts.get(host);
}

module.exports = { contextFor };
