// Stands in for the Google Drive REST API v3 (www.googleapis.com) that the CRM's history backup and
// restore goes through: upload (POST /upload/drive/v3/files?uploadType=multipart|media, PATCH to
// replace the content), create metadata only (POST /drive/v3/files), list (GET /drive/v3/files
// with q = name/mimeType comparisons, `contains`, trashed, '{id}' in parents; orderBy; pageSize;
// fields), get (metadata, or the bytes with alt=media) and delete. One Drive: bytes in
// .cache/drive/, metadata in .cache/drive.json. A request without a Bearer token is refused as
// Google does; any token is taken as the one account's.
// Also Google's OAuth sign-in that hands the desktop app its Drive token: the consent page
// (accounts.google.com /o/oauth2/v2/auth, also on the control port for a browser) takes the person
// as having accepted at once and redirects to redirect_uri with ?code=&state=; oauth2.googleapis.com
// POST /token exchanges the code (PKCE S256 checked when a code_challenge was sent) for an
// access_token.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { CACHE, fail, multipart, readBody, readJson, send, sendJson, store } = require('../util');

const DIR = path.join(CACHE, 'drive');
const db = store('drive.json', {}); // id -> metadata
const files = db.data;

const error = (code, message, reason = 'invalid') => fail(code, { error: { code, message, errors: [{ domain: 'global', reason, message }] } });
const fileOf = (id) => path.join(DIR, id);
const FIELDS_POR_DEFECTO = ['kind', 'id', 'name', 'mimeType'];

// "files(id,name,size),nextPageToken" -> ['id','name','size'] for the files; '*' = all.
function camposDe(fields, lista) {
  if (!fields) return FIELDS_POR_DEFECTO;
  const dentro = lista ? (/files\(([^)]*)\)/.exec(fields) || [])[1] : fields;
  if (dentro === undefined) return FIELDS_POR_DEFECTO;
  return dentro.split(',').map((s) => s.trim()).filter(Boolean);
}
const proyectar = (f, campos) => (campos.includes('*') ? f : Object.fromEntries(campos.filter((c) => f[c] !== undefined).map((c) => [c, f[c]])));

// q: clauses joined by "and" (outside quotes).
function filtro(q) {
  if (!q) return () => true;
  const pruebas = q.split(/\s+and\s+(?=(?:[^']*'[^']*')*[^']*$)/i).map((c) => {
    const valor = (s) => (s.startsWith("'") ? s.slice(1, -1).replace(/\\(.)/g, '$1') : s === 'true');
    let m = /^'((?:[^'\\]|\\.)*)'\s+in\s+parents$/i.exec(c.trim());
    if (m) return (f) => (f.parents || []).includes(m[1]);
    m = /^(name|mimeType|trashed|starred)\s*(=|!=|contains)\s*('(?:[^'\\]|\\.)*'|true|false)$/.exec(c.trim());
    if (!m) throw error(400, `Invalid Value: q (${c})`);
    const v = valor(m[3]);
    if (m[2] === 'contains') return (f) => String(f[m[1]]).toLowerCase().includes(String(v).toLowerCase());
    return (f) => ((f[m[1]] ?? false) === v) === (m[2] === '=');
  });
  return (f) => pruebas.every((p) => p(f));
}

function orden(orderBy) {
  const claves = String(orderBy || '').split(',').map((s) => s.trim().split(/\s+/)).filter(([k]) => k);
  return (a, b) => {
    for (const [k, dir] of claves) {
      const x = k === 'size' ? Number(a.size) : String(a[k] ?? '');
      const y = k === 'size' ? Number(b.size) : String(b[k] ?? '');
      if (x !== y) return (x < y ? -1 : 1) * (dir === 'desc' ? -1 : 1);
    }
    return 0;
  };
}

function guardar(id, meta, bytes) {
  const ahora = new Date().toISOString();
  const viejo = files[id];
  const f = {
    kind: 'drive#file', id, name: 'Untitled', mimeType: 'application/octet-stream', parents: ['root'], trashed: false,
    ...viejo, ...meta, createdTime: viejo ? viejo.createdTime : ahora, modifiedTime: ahora,
  };
  if (bytes) {
    fs.mkdirSync(DIR, { recursive: true });
    fs.writeFileSync(fileOf(id), bytes);
    Object.assign(f, { size: String(bytes.length), md5Checksum: crypto.createHash('md5').update(bytes).digest('hex') });
  }
  files[id] = f;
  db.save();
  return f;
}

async function handle(req, res, url) {
  if (!/^Bearer\s+\S+/i.test(req.headers.authorization || '')) {
    throw error(401, 'Request is missing required authentication credential. Expected OAuth 2 access token.', 'required');
  }
  const q = url.searchParams;
  const subida = url.pathname.startsWith('/upload/');
  const id = (/\/files\/([^/]+)$/.exec(url.pathname) || [])[1];
  const f = id && files[decodeURIComponent(id)];
  if (id && !f) throw error(404, `File not found: ${id}.`, 'notFound');

  if (req.method === 'GET' && !id) {
    const tamano = Math.min(Number(q.get('pageSize')) || 100, 1000);
    const desde = Number(q.get('pageToken')) || 0;
    const lista = Object.values(files).filter(filtro(q.get('q'))).sort(orden(q.get('orderBy')));
    const out = { kind: 'drive#fileList', incompleteSearch: false, files: lista.slice(desde, desde + tamano).map((x) => proyectar(x, camposDe(q.get('fields'), true))) };
    if (desde + tamano < lista.length) out.nextPageToken = String(desde + tamano);
    return sendJson(res, 200, out);
  }
  if (req.method === 'GET') {
    if (q.get('alt') === 'media') return send(res, 200, fs.readFileSync(fileOf(f.id)), f.mimeType);
    return sendJson(res, 200, proyectar(f, camposDe(q.get('fields'), false)));
  }
  if (req.method === 'DELETE') {
    delete files[f.id];
    fs.rmSync(fileOf(f.id), { force: true });
    db.save();
    return send(res, 204);
  }
  if ((req.method === 'POST' && !id) || (req.method === 'PATCH' && id)) {
    const cuerpo = await readBody(req);
    const tipo = req.headers['content-type'] || '';
    let meta = {};
    let bytes = null;
    if (subida && q.get('uploadType') === 'multipart') {
      const [m, contenido] = multipart(cuerpo, tipo) || [];
      if (!m || !contenido) throw error(400, 'Multipart upload needs metadata and media parts');
      meta = JSON.parse(m.data.toString('utf8') || '{}');
      bytes = contenido.data;
      meta.mimeType ||= contenido.type;
    } else if (subida) {
      if (q.get('uploadType') !== 'media') throw error(400, `uploadType=${q.get('uploadType')} is not supported by the stub`);
      bytes = cuerpo;
      if (!id) meta.mimeType = tipo || 'application/octet-stream';
    } else {
      meta = cuerpo.length ? JSON.parse(cuerpo.toString('utf8')) : {};
    }
    for (const k of ['id', 'kind', 'size', 'createdTime', 'md5Checksum']) delete meta[k];
    if (meta.parents && !Array.isArray(meta.parents)) throw error(400, 'Invalid Value: parents');
    const nuevo = guardar(id ? f.id : crypto.randomBytes(20).toString('base64url').slice(0, 33), meta, bytes);
    return sendJson(res, 200, proyectar(nuevo, camposDe(q.get('fields'), false)));
  }
  throw error(405, `${req.method} is not supported on ${url.pathname}`);
}

const codigos = {}; // code -> { redirect_uri, challenge }

function consentimiento(req, res, url) {
  const q = url.searchParams;
  const destino = q.get('redirect_uri');
  if (!q.get('client_id') || !destino || !/^https?:\/\//.test(destino)) {
    return send(res, 400, '<!DOCTYPE html><html><body><h1>400</h1><p>Error: invalid_request (client_id o redirect_uri).</p></body></html>', 'text/html; charset=utf-8');
  }
  const code = '4/' + crypto.randomBytes(24).toString('base64url');
  codigos[code] = { redirect_uri: destino, challenge: q.get('code_challenge') };
  const estado = q.get('state') ? `&state=${encodeURIComponent(q.get('state'))}` : '';
  res.writeHead(302, { Location: `${destino}${destino.includes('?') ? '&' : '?'}code=${encodeURIComponent(code)}${estado}`, 'Content-Length': 0 });
  res.end();
}

async function token(req, res) {
  const b = await readJson(req, (m) => fail(400, { error: 'invalid_request', error_description: m }));
  const c = codigos[b.code];
  const malo = (d) => fail(400, { error: 'invalid_grant', error_description: d });
  if (b.grant_type !== 'authorization_code' || !c) throw malo('Bad Request');
  if (c.redirect_uri !== b.redirect_uri) throw malo('redirect_uri_mismatch');
  if (c.challenge && crypto.createHash('sha256').update(String(b.code_verifier || '')).digest('base64url') !== c.challenge) throw malo('Invalid code verifier.');
  delete codigos[b.code];
  sendJson(res, 200, { access_token: 'ya29.' + crypto.randomBytes(32).toString('base64url'), expires_in: 3599, token_type: 'Bearer', scope: 'https://www.googleapis.com/auth/drive.file' });
}

module.exports = {
  routes: [
    { hosts: ['www.googleapis.com'], match: (p) => /^\/(upload\/)?drive\/v3\/files(\/[^/]+)?$/.test(p), handle },
    { hosts: ['accounts.google.com'], match: (p) => p === '/o/oauth2/v2/auth', handle: consentimiento },
    { hosts: ['oauth2.googleapis.com'], match: (p) => p === '/token', handle: token },
  ],
};
