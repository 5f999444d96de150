// Stands in for Cloud Firestore's REST API v1 on firestore.googleapis.com:
// /v1/projects/{project}/databases/(default)/documents/... — get, list (pageSize/pageToken),
// create (POST ?documentId=), patch (with or without updateMask), delete, :runQuery and :commit.
// Every project id names the same one database, kept in memory and saved to .cache/firestore.json.
'use strict';
const crypto = require('crypto');
const { fail, readJson, sendJson, store } = require('../util');

const db = store('firestore.json', {}); // "col/doc/col/doc" -> { fields, createTime, updateTime }
const docs = db.data;

const PATH = /^\/v1\/projects\/([^/]+)\/databases\/([^/]+)\/documents(\/.*?)?(?::(runQuery|commit))?$/;

const error = (code, status, message) => fail(code, { error: { code, message, status } });
const badRequest = (message) => error(400, 'INVALID_ARGUMENT', message);
const now = () => new Date().toISOString();
const clone = (v) => (v === undefined ? undefined : JSON.parse(JSON.stringify(v)));

// ---- field paths: "a.b.`c.d`" -> ["a", "b", "c.d"]
function parsePath(fp) {
  const out = [];
  const re = /`((?:[^`\\]|\\.)*)`|([^.]+)/g;
  let m;
  while ((m = re.exec(fp))) out.push(m[1] !== undefined ? m[1].replace(/\\(.)/g, '$1') : m[2]);
  return out;
}

function getField(fields, parts) {
  let v = { mapValue: { fields } };
  for (const p of parts) {
    v = v && v.mapValue && v.mapValue.fields ? v.mapValue.fields[p] : undefined;
    if (v === undefined) return undefined;
  }
  return v;
}

function setField(fields, parts, value) {
  let f = fields;
  for (const p of parts.slice(0, -1)) {
    if (!f[p] || !f[p].mapValue) f[p] = { mapValue: { fields: {} } };
    f = f[p].mapValue.fields || (f[p].mapValue.fields = {});
  }
  f[parts[parts.length - 1]] = value;
}

function deleteField(fields, parts) {
  const parent = parts.length > 1 ? getField(fields, parts.slice(0, -1)) : { mapValue: { fields } };
  if (parent && parent.mapValue && parent.mapValue.fields) delete parent.mapValue.fields[parts[parts.length - 1]];
}

// Only the fields named in a mask (GET mask.fieldPaths, query select).
function project(fields, mask) {
  if (!mask) return fields;
  const out = {};
  for (const fp of mask) {
    const v = getField(fields, parsePath(fp));
    if (v !== undefined) setField(out, parsePath(fp), v);
  }
  return out;
}

// ---- values: ordering and equality as Firestore does across types
function kind(v) {
  const order = ['nullValue', 'booleanValue', 'number', 'timestampValue', 'stringValue', 'bytesValue',
    'referenceValue', 'geoPointValue', 'arrayValue', 'mapValue'];
  if ('integerValue' in v || 'doubleValue' in v) return 2;
  return order.findIndex((k) => k in v);
}
const num = (v) => Number('integerValue' in v ? v.integerValue : v.doubleValue);
const cmpNum = (a, b) => (Number.isNaN(a) ? (Number.isNaN(b) ? 0 : -1) : Number.isNaN(b) ? 1 : a < b ? -1 : a > b ? 1 : 0);
const cmpStr = (a, b) => (a < b ? -1 : a > b ? 1 : 0);

function compare(a, b) {
  const ka = kind(a);
  const kb = kind(b);
  if (ka !== kb) return ka - kb;
  switch (ka) {
    case 0: return 0;
    case 1: return Number(a.booleanValue) - Number(b.booleanValue);
    case 2: return cmpNum(num(a), num(b));
    case 3: return cmpNum(Date.parse(a.timestampValue), Date.parse(b.timestampValue));
    case 4: return cmpStr(a.stringValue, b.stringValue);
    case 5: return cmpStr(a.bytesValue, b.bytesValue);
    case 6: return cmpStr(a.referenceValue, b.referenceValue);
    case 7: return cmpNum(a.geoPointValue.latitude, b.geoPointValue.latitude) || cmpNum(a.geoPointValue.longitude, b.geoPointValue.longitude);
    case 8: {
      const x = values(a);
      const y = values(b);
      for (let i = 0; i < Math.min(x.length, y.length); i++) {
        const c = compare(x[i], y[i]);
        if (c) return c;
      }
      return x.length - y.length;
    }
    default: return cmpStr(JSON.stringify(sortKeys(a)), JSON.stringify(sortKeys(b)));
  }
}
const values = (v) => (v && v.arrayValue && v.arrayValue.values) || [];
const sortKeys = (v) => (v && typeof v === 'object' && !Array.isArray(v)
  ? Object.fromEntries(Object.keys(v).sort().map((k) => [k, sortKeys(v[k])])) : v);
const isNull = (v) => 'nullValue' in v;

function matches(f, get) {
  if (f.compositeFilter) {
    const subs = f.compositeFilter.filters || [];
    return f.compositeFilter.op === 'OR' ? subs.some((s) => matches(s, get)) : subs.every((s) => matches(s, get));
  }
  if (f.unaryFilter) {
    const v = get(f.unaryFilter.field.fieldPath);
    if (v === undefined) return false;
    const nan = kind(v) === 2 && Number.isNaN(num(v));
    switch (f.unaryFilter.op) {
      case 'IS_NULL': return isNull(v);
      case 'IS_NOT_NULL': return !isNull(v);
      case 'IS_NAN': return nan;
      case 'IS_NOT_NAN': return !nan && !isNull(v);
      default: throw badRequest(`unsupported unary filter ${f.unaryFilter.op}`);
    }
  }
  if (!f.fieldFilter) throw badRequest('unsupported filter');
  const { field, op, value } = f.fieldFilter;
  const v = get(field.fieldPath);
  if (v === undefined) return false;
  const same = kind(v) === kind(value);
  switch (op) {
    case 'EQUAL': return compare(v, value) === 0;
    case 'NOT_EQUAL': return !isNull(v) && compare(v, value) !== 0;
    case 'LESS_THAN': return same && compare(v, value) < 0;
    case 'LESS_THAN_OR_EQUAL': return same && compare(v, value) <= 0;
    case 'GREATER_THAN': return same && compare(v, value) > 0;
    case 'GREATER_THAN_OR_EQUAL': return same && compare(v, value) >= 0;
    case 'ARRAY_CONTAINS': return values(v).some((x) => compare(x, value) === 0);
    case 'ARRAY_CONTAINS_ANY': return values(v).some((x) => values(value).some((y) => compare(x, y) === 0));
    case 'IN': return values(value).some((y) => compare(v, y) === 0);
    case 'NOT_IN': return !isNull(v) && !values(value).some((y) => compare(v, y) === 0);
    default: throw badRequest(`unsupported operator ${op}`);
  }
}

// ---- documents
function docJson(base, path, doc, mask) {
  const out = { name: `${base}/${path}` };
  const fields = project(doc.fields, mask);
  if (Object.keys(fields).length) out.fields = fields;
  out.createTime = doc.createTime;
  out.updateTime = doc.updateTime;
  return out;
}

const parentOf = (path) => path.split('/').slice(0, -1).join('/');
const inCollection = (col) => Object.keys(docs).filter((p) => parentOf(p) === col).sort();

function checkPrecondition(path, exists) {
  if (exists === undefined) return;
  if (String(exists) === 'true' && !docs[path]) throw error(404, 'NOT_FOUND', `No document to update: ${path}`);
  if (String(exists) === 'false' && docs[path]) throw error(409, 'ALREADY_EXISTS', `Document already exists: ${path}`);
}

// With a mask only the masked fields change (absent from `fields` = removed); without, all are replaced.
function update(path, fields, mask, time) {
  const old = docs[path];
  let next;
  if (mask) {
    next = clone(old ? old.fields : {});
    for (const fp of mask) {
      const v = getField(fields || {}, parsePath(fp));
      if (v === undefined) deleteField(next, parsePath(fp));
      else setField(next, parsePath(fp), clone(v));
    }
  } else {
    next = clone(fields || {});
  }
  docs[path] = { fields: next, createTime: old ? old.createTime : time, updateTime: time };
}

function increment(cur, by) {
  if (!cur || kind(cur) !== 2) return clone(by);
  if ('integerValue' in cur && 'integerValue' in by) return { integerValue: String(BigInt(cur.integerValue) + BigInt(by.integerValue)) };
  return { doubleValue: num(cur) + num(by) };
}

function transform(path, fieldTransforms, time) {
  const old = docs[path];
  const doc = { fields: clone(old ? old.fields : {}), createTime: old ? old.createTime : time, updateTime: time };
  const results = fieldTransforms.map((t) => {
    const parts = parsePath(t.fieldPath);
    const cur = getField(doc.fields, parts);
    let v;
    let result;
    if (t.setToServerValue === 'REQUEST_TIME') {
      v = { timestampValue: time };
    } else if (t.increment) {
      v = increment(cur, t.increment);
    } else if (t.appendMissingElements) {
      const list = [...values(cur)];
      for (const x of (t.appendMissingElements.values || [])) if (!list.some((y) => compare(x, y) === 0)) list.push(x);
      v = { arrayValue: { values: list } };
      result = { nullValue: null };
    } else if (t.removeAllFromArray) {
      const drop = t.removeAllFromArray.values || [];
      v = { arrayValue: { values: values(cur).filter((x) => !drop.some((y) => compare(x, y) === 0)) } };
      result = { nullValue: null };
    } else {
      throw badRequest(`unsupported transform on ${t.fieldPath}`);
    }
    setField(doc.fields, parts, v);
    return result || v;
  });
  docs[path] = doc;
  return results;
}

// "projects/p/databases/(default)/documents/a/b" -> "a/b"
function relPath(name) {
  const m = /^projects\/[^/]+\/databases\/[^/]+\/documents\/(.+)$/.exec(String(name || ''));
  if (!m || m[1].split('/').length % 2) throw badRequest(`Invalid document name: ${name}`);
  return m[1];
}

async function commit(req, res) {
  const body = await readJson(req, badRequest);
  const time = now();
  const undo = [];
  const writeResults = [];
  try {
    for (const w of body.writes || []) {
      const path = relPath(w.update ? w.update.name : w.delete || (w.transform && w.transform.document));
      undo.push([path, docs[path]]);
      checkPrecondition(path, w.currentDocument && w.currentDocument.exists);
      let results;
      if (w.update) {
        update(path, w.update.fields, w.updateMask ? w.updateMask.fieldPaths || [] : null, time);
        if (w.updateTransforms) results = transform(path, w.updateTransforms, time);
      } else if (w.delete) {
        delete docs[path];
      } else {
        results = transform(path, w.transform.fieldTransforms || [], time);
      }
      writeResults.push(results ? { updateTime: time, transformResults: results } : { updateTime: time });
    }
  } catch (e) {
    for (const [path, doc] of undo.reverse()) {
      if (doc === undefined) delete docs[path];
      else docs[path] = doc;
    }
    throw e;
  }
  db.save();
  sendJson(res, 200, { writeResults, commitTime: time });
}

async function runQuery(req, res, base, parent) {
  const body = await readJson(req, badRequest);
  const q = body.structuredQuery;
  if (!q) throw badRequest('only structuredQuery is supported');
  let rows = [];
  for (const from of q.from || []) {
    for (const path of Object.keys(docs)) {
      const parts = path.split('/');
      if (parts[parts.length - 2] !== from.collectionId) continue;
      const owner = parts.slice(0, -2).join('/');
      const under = from.allDescendants ? !parent || owner === parent || owner.startsWith(parent + '/') : owner === parent;
      if (under) rows.push(path);
    }
  }
  const get = (path, fp) => (fp === '__name__' ? { referenceValue: `${base}/${path}` } : getField(docs[path].fields, parsePath(fp)));
  if (q.where) rows = rows.filter((p) => matches(q.where, (fp) => get(p, fp)));
  const order = q.orderBy || [];
  rows = rows.filter((p) => order.every((o) => get(p, o.field.fieldPath) !== undefined));
  rows.sort((a, b) => {
    for (const o of order) {
      const c = compare(get(a, o.field.fieldPath), get(b, o.field.fieldPath));
      if (c) return o.direction === 'DESCENDING' ? -c : c;
    }
    return cmpStr(a, b);
  });
  const offset = q.offset || 0;
  const limit = q.limit && typeof q.limit === 'object' ? q.limit.value : q.limit;
  rows = rows.slice(offset, limit == null ? undefined : offset + Number(limit));
  const mask = q.select ? (q.select.fields || []).map((f) => f.fieldPath) : undefined;
  const readTime = now();
  const out = rows.map((p) => ({ document: docJson(base, p, docs[p], mask), readTime }));
  sendJson(res, 200, out.length ? out : [{ readTime }]);
}

async function handle(req, res, url) {
  const m = PATH.exec(decodeURIComponent(url.pathname));
  if (!m) throw error(404, 'NOT_FOUND', `Unknown path ${url.pathname}`);
  const base = `projects/${m[1]}/databases/${m[2]}/documents`;
  const path = (m[3] || '').replace(/^\/+|\/+$/g, '');
  const isDoc = path !== '' && path.split('/').length % 2 === 0;
  const q = url.searchParams;
  const mask = q.has('mask.fieldPaths') ? q.getAll('mask.fieldPaths') : undefined;

  if (m[4] === 'commit' && req.method === 'POST' && !path) return commit(req, res);
  if (m[4] === 'runQuery' && req.method === 'POST' && (!path || isDoc)) return runQuery(req, res, base, path);
  if (m[4]) throw error(404, 'NOT_FOUND', `Unknown method ${m[4]} on ${url.pathname}`);

  if (req.method === 'GET' && isDoc) {
    if (!docs[path]) throw error(404, 'NOT_FOUND', `Document "${base}/${path}" not found.`);
    return sendJson(res, 200, docJson(base, path, docs[path], mask));
  }
  if (req.method === 'GET' && path) {
    let names = inCollection(path);
    const token = q.get('pageToken');
    if (token) names = names.filter((p) => p > Buffer.from(token, 'base64url').toString());
    const size = Number(q.get('pageSize')) || names.length;
    const page = names.slice(0, size);
    const out = {};
    if (page.length) out.documents = page.map((p) => docJson(base, p, docs[p], mask));
    if (names.length > size) out.nextPageToken = Buffer.from(page[page.length - 1]).toString('base64url');
    return sendJson(res, 200, out);
  }
  if (req.method === 'PATCH' && isDoc) {
    const body = await readJson(req, badRequest);
    checkPrecondition(path, q.get('currentDocument.exists') ?? undefined);
    update(path, body.fields, q.has('updateMask.fieldPaths') ? q.getAll('updateMask.fieldPaths') : null, now());
    db.save();
    return sendJson(res, 200, docJson(base, path, docs[path], mask));
  }
  if (req.method === 'DELETE' && isDoc) {
    checkPrecondition(path, q.get('currentDocument.exists') ?? undefined);
    delete docs[path];
    db.save();
    return sendJson(res, 200, {});
  }
  if (req.method === 'POST' && path && !isDoc) {
    const body = await readJson(req, badRequest);
    const id = q.get('documentId') || crypto.randomBytes(15).toString('base64url').slice(0, 20);
    const docPath = `${path}/${id}`;
    checkPrecondition(docPath, false);
    update(docPath, body.fields, null, now());
    db.save();
    return sendJson(res, 200, docJson(base, docPath, docs[docPath], mask));
  }
  throw error(400, 'INVALID_ARGUMENT', `${req.method} is not supported on ${url.pathname}`);
}

// Plain JSON -> Firestore typed value (used to seed documents from stubs/data files).
function toValue(v) {
  if (v === null || v === undefined) return { nullValue: null };
  if (typeof v === 'boolean') return { booleanValue: v };
  if (typeof v === 'number') return Number.isInteger(v) ? { integerValue: String(v) } : { doubleValue: v };
  if (typeof v === 'string') return { stringValue: v };
  if (Array.isArray(v)) return { arrayValue: { values: v.map(toValue) } };
  return { mapValue: { fields: Object.fromEntries(Object.entries(v).map(([k, x]) => [k, toValue(x)])) } };
}

// Creates the document from plain JSON when it is not there yet.
function seed(path, plain) {
  if (docs[path]) return false;
  const time = now();
  docs[path] = { fields: toValue(plain).mapValue.fields, createTime: time, updateTime: time };
  db.save();
  return true;
}

// Typed value -> plain JSON (for the stand-ins below that read what the app keeps here).
function fromValue(v) {
  if ('mapValue' in v) return Object.fromEntries(Object.entries(v.mapValue.fields || {}).map(([k, x]) => [k, fromValue(x)]));
  if ('arrayValue' in v) return (v.arrayValue.values || []).map(fromValue);
  if ('integerValue' in v) return Number(v.integerValue);
  return 'nullValue' in v ? null : Object.values(v)[0];
}

// The same database as plain JSON, for the backend stand-ins (routes/crm.js) that read and write
// what their servers would: get a document, list a collection, merge fields (undefined removes one).
const local = {
  get: (path) => (docs[path] ? fromValue({ mapValue: docs[path] }) : undefined),
  list: (col) => inCollection(col).map((p) => ({ id: p.split('/').pop(), data: local.get(p) })),
  merge(path, plain) {
    const fields = Object.fromEntries(Object.entries(plain).filter(([, v]) => v !== undefined).map(([k, v]) => [k, toValue(v)]));
    update(path, fields, Object.keys(plain).map((k) => `\`${k}\``), now());
    db.save();
  },
};

module.exports = {
  routes: [{ hosts: ['firestore.googleapis.com'], match: (p) => p.startsWith('/v1/projects/'), handle }],
  seed,
  local,
};
