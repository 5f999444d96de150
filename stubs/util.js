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

module.exports = { CACHE, DATA, log, fail, readBody, readJson, send, sendJson, store, flushAll, readData };
