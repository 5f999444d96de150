// Stands in for Firebase Storage's REST API on firebasestorage.googleapis.com:
// POST /v0/b/{bucket}/o?name={path} (raw body upload) -> metadata with downloadTokens,
// GET /v0/b/{bucket}/o/{encoded path} -> metadata, with ?alt=media -> the bytes (a wrong token is
// refused), DELETE -> 204. Every bucket name is one store: bytes in .cache/storage/, metadata in
// .cache/storage.json.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { CACHE, fail, readBody, send, sendJson, store } = require('../util');

const DIR = path.join(CACHE, 'storage');
const db = store('storage.json', {}); // object name -> metadata (without bucket)
const objects = db.data;
const PATH = /^\/v0\/b\/([^/]+)\/o(?:\/(.+))?$/;

const error = (code, message) => fail(code, { error: { code, message } });
const fileOf = (name) => path.join(DIR, encodeURIComponent(name));

async function upload(req, res, bucket, name, url) {
  const type = url.searchParams.get('uploadType');
  if (type && type !== 'media') throw error(400, `uploadType=${type} is not supported by the stub`);
  if (!name) throw error(400, 'Missing object name');
  const bytes = await readBody(req);
  fs.mkdirSync(DIR, { recursive: true });
  fs.writeFileSync(fileOf(name), bytes);
  const time = new Date().toISOString();
  const old = objects[name];
  objects[name] = {
    name,
    generation: String(Date.now() * 1000),
    metageneration: '1',
    contentType: req.headers['content-type'] || 'application/octet-stream',
    timeCreated: old ? old.timeCreated : time,
    updated: time,
    storageClass: 'STANDARD',
    size: String(bytes.length),
    md5Hash: crypto.createHash('md5').update(bytes).digest('base64'),
    contentEncoding: 'identity',
    contentDisposition: `inline; filename*=utf-8''${encodeURIComponent(path.basename(name))}`,
    downloadTokens: crypto.randomUUID(),
  };
  db.save();
  sendJson(res, 200, { ...objects[name], bucket });
}

async function handle(req, res, url) {
  const m = PATH.exec(url.pathname);
  if (!m) throw error(404, 'Not Found.');
  const bucket = decodeURIComponent(m[1]);
  const name = m[2] ? decodeURIComponent(m[2]) : url.searchParams.get('name');
  if (req.method === 'POST') return upload(req, res, bucket, name, url);
  const meta = name && objects[name];
  if (!meta) throw error(404, 'Not Found.');
  if (req.method === 'DELETE') {
    delete objects[name];
    fs.rmSync(fileOf(name), { force: true });
    db.save();
    return send(res, 204);
  }
  if (req.method !== 'GET') throw error(405, `${req.method} is not supported`);
  if (url.searchParams.get('alt') !== 'media') return sendJson(res, 200, { ...meta, bucket });
  const token = url.searchParams.get('token');
  if (token !== null && !meta.downloadTokens.split(',').includes(token)) throw error(403, 'Permission denied.');
  send(res, 200, fs.readFileSync(fileOf(name)), meta.contentType);
}

module.exports = {
  routes: [{ hosts: ['firebasestorage.googleapis.com'], match: (p) => p.startsWith('/v0/b/'), handle }],
};
