// Shared helpers of the local stand-in server (stubs/server.js): request bodies, JSON answers,
// and small JSON files in stubs/.cache/ that hold what the stand-ins keep between runs.
// It stands in for no service by itself.
'use strict';
const fs = require('fs');
const path = require('path');

const CACHE = path.join(__dirname, '.cache');
const DATA = path.join(__dirname, 'data');

function log(...args) {
  console.log(new Date().toISOString(), ...args);
}

// An error that a route throws to answer with `status` and the JSON `body`.
function fail(status, body) {
  const e = new Error(JSON.stringify(body));
  e.status = status;
  e.body = body;
  return e;
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const parts = [];
    req.on('data', (c) => parts.push(c));
    req.on('end', () => resolve(Buffer.concat(parts)));
    req.on('error', reject);
  });
}

// JSON body, or form fields for application/x-www-form-urlencoded; {} when empty.
async function readJson(req, badRequest) {
  const text = (await readBody(req)).toString('utf8');
  if (!text.trim()) return {};
  if ((req.headers['content-type'] || '').includes('x-www-form-urlencoded')) {
    return Object.fromEntries(new URLSearchParams(text));
  }
  try {
    return JSON.parse(text);
  } catch (e) {
    throw badRequest ? badRequest(`Invalid JSON payload received. ${e.message}`) : fail(400, { error: { code: 400, message: e.message } });
  }
}

// Parts of a multipart body (form-data or related): lower-case headers (a repeated one joined with
// "; "), the Content-Disposition name and filename, the type and the bytes; null without boundary.
function multipart(body, contentType) {
  const boundary = (/boundary="?([^";]+)"?/i.exec(contentType || '') || [])[1];
  if (!boundary) return null;
  const sep = Buffer.from(`--${boundary}`);
  const parts = [];
  for (let at = body.indexOf(sep); at >= 0;) {
    const start = at + sep.length;
    const next = body.indexOf(sep, start);
    if (next < 0 || body.toString('latin1', start, start + 2) === '--') break;
    const part = body.subarray(start + 2, next - 2);
    const cut = part.indexOf('\r\n\r\n');
    const headers = {};
    for (const line of part.toString('utf8', 0, cut).split('\r\n')) {
      const i = line.indexOf(':');
      const k = line.slice(0, i).trim().toLowerCase();
      if (i > 0) headers[k] = headers[k] ? `${headers[k]}; ${line.slice(i + 1).trim()}` : line.slice(i + 1).trim();
    }
    const param = (n) => (new RegExp(`(?:^|;)\\s*${n}="?([^";]*)"?`, 'i').exec(headers['content-disposition'] || '') || [])[1];
    parts.push({ headers, name: param('name'), filename: param('filename'), type: headers['content-type'], data: part.subarray(cut + 4) });
    at = next;
  }
  return parts;
}

function send(res, status, body, type) {
  const buf = Buffer.isBuffer(body) ? body : Buffer.from(body == null ? '' : String(body));
  const headers = { 'Content-Length': buf.length };
  if (type) headers['Content-Type'] = type;
  res.writeHead(status, headers);
  res.end(buf);
}

// Google's services answer indented JSON; some callers look for `"key": "value"` with a space.
function sendJson(res, status, obj) {
  send(res, status, JSON.stringify(obj, null, 2) + '\n', 'application/json; charset=UTF-8');
}

// A JSON file in .cache/ loaded at start; save() writes it shortly after the last change.
const stores = [];
function store(name, initial) {
  const file = path.join(CACHE, name);
  let data = initial;
  if (fs.existsSync(file)) {
    try {
      data = JSON.parse(fs.readFileSync(file, 'utf8'));
    } catch (e) {
      log(`${name} is not readable (${e.message}); kept as ${name}.broken, starting empty`);
      fs.renameSync(file, file + '.broken');
    }
  }
  let timer = null;
  const s = {
    data,
    save() {
      if (!timer) timer = setTimeout(s.flush, 200);
    },
    flush() {
      if (timer) clearTimeout(timer);
      timer = null;
      fs.writeFileSync(file + '.tmp', JSON.stringify(s.data));
      fs.renameSync(file + '.tmp', file);
    },
  };
  stores.push(s);
  return s;
}

function flushAll() {
  for (const s of stores) {
    try {
      s.flush();
    } catch (e) {
      log('save failed:', e.message);
    }
  }
}

function readData(name) {
  return JSON.parse(fs.readFileSync(path.join(DATA, name), 'utf8'));
}

module.exports = { CACHE, DATA, log, fail, readBody, readJson, multipart, send, sendJson, store, flushAll, readData };
