// Plain stand-in for Meta's ad service: the Graph API (graph.facebook.com, any version such as
// v26.0) as the ads screens call it, and Facebook's login dialog.
// - www.facebook.com /vX/dialog/oauth?client_id&redirect_uri&state&response_type: redirects at once
//   to redirect_uri with an issued user token (#access_token=… for response_type=token, ?code=…
//   otherwise); graph /vX/oauth/access_token?code&redirect_uri exchanges the code. Also on the
//   control port by path, for a browser outside the proxy. Issued tokens are kept in .cache/meta.json.
// - Graph: /me, /me/adaccounts, /me/accounts (pages), /{id} and its edges (campaigns, adsets, ads,
//   adcreatives, adimages, insights) with `fields` expansions (`edge.limit(n){…}`); POST
//   act_{id}/adimages (multipart), campaigns, adsets, adcreatives, ads (form fields checked as
//   Meta does); DELETE /{id} (a campaign takes its ad sets and ads along).
// Accounts and campaigns live in memory: the login's user gets one ad account and one page the
// first time one of its tokens is presented. Nothing has delivered, so insights are empty.
// Uploaded ad images are served back on scontent.xx.fbcdn.net.
'use strict';
const crypto = require('crypto');
const { fail, multipart, readBody, send, sendJson, store } = require('../util');

const db = store('meta.json', { usuario: null, tokens: {}, codigos: {} });
const objetos = {}; // id -> { tipo, cuenta, ...fields }, in memory
const imagenes = {}; // hash -> bytes
const REVISION_MS = 60000; // a new ad is PENDING_REVIEW this long
const VERSION = /^\/v\d+\.\d+/;

const graphError = (message, code = 100, extra = {}) => fail(400, { error: { message, type: 'OAuthException', code, ...extra, fbtrace_id: crypto.randomBytes(8).toString('base64url') } });
const nuevoId = () => String(120200000000000000n + BigInt(crypto.randomInt(1e9)) * 1000n + BigInt(crypto.randomInt(1000)));
const ahora = () => new Date().toISOString().replace(/\.\d+Z$/, '+0000');
const random = (n) => crypto.randomBytes(n).toString('base64url');
const numero15 = () => String(1e14 + crypto.randomInt(2 ** 47));

function emitirToken(tipo) {
  db.data.usuario ||= { id: numero15(), name: 'Usuario Meta de prueba' };
  const token = 'EAAB' + random(48);
  db.data.tokens[token] = { tipo, expira: Date.now() + 60 * 86400000 };
  db.save();
  return token;
}

// The token's user, with its ad account and page made on first use.
function usuarioDe(token) {
  if (!token) throw graphError('An active access token must be used to query information about the current user.', 2500);
  const t = db.data.tokens[token];
  if (!t) throw graphError('Invalid OAuth access token - Cannot parse access token', 190);
  if (t.expira < Date.now()) throw graphError('Error validating access token: Session has expired.', 190, { error_subcode: 463 });
  const u = db.data.usuario;
  if (!Object.values(objetos).some((o) => o.tipo === 'adaccount')) {
    const n = numero15();
    objetos[`act_${n}`] = { tipo: 'adaccount', id: `act_${n}`, account_id: n, name: `Cuenta publicitaria de ${u.name}`, account_status: 1, currency: 'USD', balance: '0', amount_spent: '0', created_time: ahora() };
    const p = numero15();
    objetos[p] = { tipo: 'page', id: p, name: `Página de ${u.name}`, category: 'Empresa local', access_token: emitirToken('page'), tasks: ['ADVERTISE', 'ANALYZE', 'CREATE_CONTENT', 'MANAGE'] };
  }
  return u;
}

// ---- fields: "id,name,ads.limit(1){creative{thumbnail_url}},insights.date_preset(maximum){spend}"
function parseCampos(s) {
  let i = 0;
  const lista = () => {
    const out = [];
    while (i < s.length && s[i] !== '}') {
      let texto = '';
      while (i < s.length && !',{}'.includes(s[i])) texto += s[i++];
      const [nombre, ...mods] = texto.trim().split(/\.(?=\w+\()/);
      const campo = { nombre, mods: Object.fromEntries(mods.map((m) => /^(\w+)\((.*)\)$/.exec(m) || []).filter((m) => m[1]).map((m) => [m[1], m[2]])) };
      if (s[i] === '{') { i++; campo.sub = lista(); i++; }
      if (nombre) out.push(campo);
      if (s[i] === ',') i++;
    }
    return out;
  };
  return lista();
}

const hijos = (padre, tipo) => Object.values(objetos).filter((o) => o.tipo === tipo && (o.cuenta === padre.id || o.campaign_id === padre.id || o.adset_id === padre.id));
const urlImagen = (hash) => `https://scontent.xx.fbcdn.net/v/t45.1600-4/${hash}.jpg`;
const EDGES = {
  campaigns: (o) => hijos(o, 'campaign'),
  adsets: (o) => hijos(o, 'adset'),
  ads: (o) => (o.tipo === 'campaign' ? hijos(o, 'adset').flatMap((s) => hijos(s, 'ad')) : hijos(o, 'ad')),
  adcreatives: (o) => hijos(o, 'adcreative'),
  adimages: (o) => hijos(o, 'adimage'),
  insights: () => [], // nothing has been delivered
};

// Values computed at read time.
function calculados(o) {
  const padre = objetos[o.campaign_id] || objetos[(objetos[o.adset_id] || {}).campaign_id];
  if (o.tipo === 'campaign') return { effective_status: o.status };
  if (o.tipo === 'adset') return { effective_status: padre && padre.status !== 'ACTIVE' ? 'CAMPAIGN_PAUSED' : o.status };
  if (o.tipo === 'ad') {
    const set = objetos[o.adset_id] || {};
    const enRevision = Date.now() - o.creado < REVISION_MS;
    return {
      effective_status: enRevision ? 'PENDING_REVIEW' : padre && padre.status !== 'ACTIVE' ? 'CAMPAIGN_PAUSED' : set.status !== 'ACTIVE' ? 'ADSET_PAUSED' : o.status,
      creative: objetos[o.creative_id] ? { id: o.creative_id } : undefined,
    };
  }
  if (o.tipo === 'adcreative') {
    const hash = ((o.object_story_spec || {}).link_data || {}).image_hash;
    return hash ? { image_hash: hash, image_url: urlImagen(hash), thumbnail_url: urlImagen(hash) + '?stp=thumb' } : {};
  }
  return {};
}

function proyectar(o, campos) {
  const todo = { ...o, ...calculados(o) };
  const out = { id: o.id };
  for (const c of campos || [{ nombre: 'name' }]) {
    if (EDGES[c.nombre]) {
      const lista = EDGES[c.nombre](o).slice(0, Number((c.mods || {}).limit) || 25).map((x) => proyectar(x, c.sub));
      if (lista.length) out[c.nombre] = { data: lista };
    } else if (todo[c.nombre] !== undefined) {
      const v = todo[c.nombre];
      out[c.nombre] = v && v.id && objetos[v.id] ? proyectar(objetos[v.id], c.sub) : v;
    }
  }
  return out;
}

const pagina = (lista, campos, limite) => ({ data: lista.slice(0, Number(limite) || 25).map((o) => proyectar(o, campos)), paging: { cursors: { before: random(8), after: random(8) } } });

// ---- creation, with Meta's checks
function json(p, nombre) {
  if (p[nombre] === undefined) throw graphError(`(#100) The parameter ${nombre} is required`);
  try { return JSON.parse(p[nombre]); } catch { throw graphError(`(#100) Param ${nombre} must be a JSON object`); }
}
function requerir(p, ...nombres) {
  for (const n of nombres) if (!String(p[n] ?? '').trim()) throw graphError(`(#100) The parameter ${n} is required`);
}
const propio = (id, tipo, cuenta) => {
  const o = objetos[id];
  if (!o || o.tipo !== tipo || (cuenta && o.cuenta !== cuenta)) throw graphError(`(#100) Invalid ${tipo} id ${id}`, 100, { error_user_title: 'Objeto no válido', error_user_msg: `No existe el objeto ${id} en esta cuenta.` });
  return o;
};
const paginaPropia = (id) => propio(String(id || ''), 'page');

const crear = {
  campaigns(p, cuenta) {
    requerir(p, 'name', 'objective');
    if (!/^OUTCOME_(AWARENESS|ENGAGEMENT|LEADS|SALES|TRAFFIC|APP_PROMOTION)$/.test(p.objective)) throw graphError(`(#100) Param objective must be one of {OUTCOME_APP_PROMOTION, OUTCOME_AWARENESS, OUTCOME_ENGAGEMENT, OUTCOME_LEADS, OUTCOME_SALES, OUTCOME_TRAFFIC}`);
    if (!Array.isArray(json(p, 'special_ad_categories'))) throw graphError('(#100) Param special_ad_categories must be an array');
    return { tipo: 'campaign', name: p.name, objective: p.objective, buying_type: p.buying_type || 'AUCTION', special_ad_categories: json(p, 'special_ad_categories') };
  },
  adsets(p, cuenta) {
    requerir(p, 'name', 'campaign_id', 'billing_event', 'optimization_goal');
    propio(p.campaign_id, 'campaign', cuenta);
    const presupuesto = Number(p.daily_budget);
    if (!Number.isInteger(presupuesto) || presupuesto < 100) throw graphError('(#100) Invalid parameter', 100, { error_user_title: 'Presupuesto demasiado bajo', error_user_msg: 'El presupuesto diario debe ser de al menos 1,00 US$.' });
    const t = json(p, 'targeting');
    if (!t.geo_locations) throw graphError('(#100) Invalid parameter', 100, { error_user_title: 'Falta la ubicación', error_user_msg: 'El público necesita al menos una ubicación.' });
    if (t.age_min < 18 || t.age_max > 65 || t.age_min > t.age_max) throw graphError('(#100) Invalid parameter', 100, { error_user_title: 'Edad no válida', error_user_msg: 'La edad debe estar entre 18 y 65 y la mínima no puede superar a la máxima.' });
    const promo = p.promoted_object ? json(p, 'promoted_object') : {};
    if (p.destination_type === 'WHATSAPP') paginaPropia(promo.page_id);
    return { tipo: 'adset', name: p.name, campaign_id: p.campaign_id, daily_budget: String(presupuesto), billing_event: p.billing_event, optimization_goal: p.optimization_goal, bid_strategy: p.bid_strategy, destination_type: p.destination_type, promoted_object: promo, targeting: t };
  },
  adcreatives(p, cuenta) {
    const spec = json(p, 'object_story_spec');
    paginaPropia(spec.page_id);
    const hash = (spec.link_data || {}).image_hash;
    if (hash && !Object.values(objetos).some((o) => o.tipo === 'adimage' && o.hash === hash && o.cuenta === cuenta)) throw graphError(`(#100) Image with hash ${hash} not found`, 100, { error_user_title: 'Imagen no encontrada', error_user_msg: 'La imagen del anuncio no existe en esta cuenta.' });
    return { tipo: 'adcreative', name: p.name || `Creativo ${ahora()}`, object_story_spec: spec };
  },
  ads(p, cuenta) {
    requerir(p, 'name', 'adset_id');
    propio(p.adset_id, 'adset', cuenta);
    const creative = json(p, 'creative');
    propio(String(creative.creative_id || ''), 'adcreative', cuenta);
    const set = objetos[p.adset_id];
    return { tipo: 'ad', name: p.name, adset_id: p.adset_id, campaign_id: set.campaign_id, creative_id: String(creative.creative_id) };
  },
};

async function parametros(req, url) {
  const p = Object.fromEntries(url.searchParams);
  const tipo = req.headers['content-type'] || '';
  if (req.method !== 'POST') return { p, archivos: [] };
  const cuerpo = await readBody(req);
  const archivos = [];
  if (tipo.includes('multipart/form-data')) {
    for (const parte of multipart(cuerpo, tipo) || []) {
      if (parte.filename === undefined) p[parte.name] = parte.data.toString('utf8');
      else archivos.push({ nombre: parte.filename || parte.name, bytes: parte.data });
    }
  } else if (tipo.includes('json')) Object.assign(p, JSON.parse(cuerpo.toString('utf8') || '{}'));
  else Object.assign(p, Object.fromEntries(new URLSearchParams(cuerpo.toString('utf8'))));
  return { p, archivos };
}

async function graph(req, res, url) {
  const ruta = url.pathname.replace(VERSION, '').replace(/\/+$/, '');
  const { p, archivos } = await parametros(req, url);
  if (ruta === '/oauth/access_token') {
    const c = db.data.codigos[p.code];
    if (!c || c.redirect_uri !== p.redirect_uri) throw graphError('Invalid verification code format.', 100);
    delete db.data.codigos[p.code];
    return sendJson(res, 200, { access_token: emitirToken('user'), token_type: 'bearer', expires_in: 60 * 86400 });
  }
  const token = p.access_token || String(req.headers.authorization || '').replace(/^(Bearer|OAuth)\s+/i, '');
  const u = usuarioDe(token);
  const campos = p.fields ? parseCampos(p.fields) : undefined;
  const [, id, edge] = /^\/([^/]+)(?:\/([^/]+))?$/.exec(ruta) || [];
  if (!id) throw graphError('Unknown path components: ' + ruta, 2500);

  if (id === 'me') {
    if (req.method !== 'GET') throw graphError('(#3) Application does not have the capability to make this API call.', 3);
    if (!edge) return sendJson(res, 200, proyectar({ ...u, tipo: 'user' }, campos || [{ nombre: 'name' }]));
    if (edge === 'adaccounts') return sendJson(res, 200, pagina(Object.values(objetos).filter((o) => o.tipo === 'adaccount'), campos || [{ nombre: 'account_id' }], p.limit));
    if (edge === 'accounts') return sendJson(res, 200, pagina(Object.values(objetos).filter((o) => o.tipo === 'page'), campos || ['name', 'access_token', 'category', 'tasks'].map((nombre) => ({ nombre })), p.limit));
    throw graphError(`(#100) Tried accessing nonexisting field (${edge}) on node type (User)`);
  }
  const o = objetos[id];
  if (!o) throw graphError(`Unsupported ${req.method.toLowerCase()} request. Object with ID '${id}' does not exist, cannot be loaded due to missing permissions, or does not support this operation.`, 100, { error_subcode: 33 });
  if (req.method === 'GET' && !edge) return sendJson(res, 200, proyectar(o, campos));
  if (req.method === 'GET' && EDGES[edge]) return sendJson(res, 200, pagina(EDGES[edge](o), campos, p.limit));
  if (req.method === 'DELETE' && !edge) {
    const borrar = (x) => { for (const t of ['adset', 'ad']) hijos(x, t).forEach(borrar); delete objetos[x.id]; };
    borrar(o);
    return sendJson(res, 200, { success: true });
  }
  if (req.method === 'POST' && o.tipo === 'adaccount' && edge === 'adimages') {
    if (!archivos.length) throw graphError('(#100) No image file was uploaded', 100, { error_user_title: 'Falta la imagen', error_user_msg: 'Sube al menos una imagen.' });
    const images = {};
    for (const a of archivos) {
      const hash = crypto.createHash('md5').update(a.bytes).digest('hex');
      imagenes[hash] = a.bytes;
      objetos[`${o.account_id}:${hash}`] = { tipo: 'adimage', id: `${o.account_id}:${hash}`, cuenta: o.id, hash, name: a.nombre, url: urlImagen(hash), created_time: ahora() };
      images[a.nombre] = { hash, url: urlImagen(hash) };
    }
    return sendJson(res, 200, { images });
  }
  if (req.method === 'POST' && o.tipo === 'adaccount' && crear[edge]) {
    const nuevo = crear[edge](p, o.id);
    const nid = nuevoId();
    objetos[nid] = { ...nuevo, id: nid, cuenta: o.id, status: p.status === 'ACTIVE' ? 'ACTIVE' : 'PAUSED', created_time: ahora(), creado: Date.now() };
    return sendJson(res, 200, { id: nid });
  }
  throw graphError(`(#100) Tried accessing nonexisting field (${edge || req.method}) on node type (${o.tipo})`);
}

// Facebook's login dialog: the person is taken as having accepted at once.
function dialogo(req, res, url) {
  const q = url.searchParams;
  const destino = q.get('redirect_uri');
  if (!q.get('client_id') || !destino || !/^https?:\/\//.test(destino)) {
    return send(res, 400, '<!DOCTYPE html><html><body><h1>Error</h1><p>URL bloqueada: falta client_id o redirect_uri válido.</p></body></html>', 'text/html; charset=utf-8');
  }
  const estado = q.get('state') ? `&state=${encodeURIComponent(q.get('state'))}` : '';
  let ubicacion;
  if (/token/.test(q.get('response_type') || '')) {
    ubicacion = `${destino}#access_token=${emitirToken('user')}&token_type=bearer&expires_in=${60 * 86400}${estado}`;
  } else {
    const code = random(32);
    db.data.codigos[code] = { redirect_uri: destino };
    db.save();
    ubicacion = `${destino}${destino.includes('?') ? '&' : '?'}code=${code}${estado}`;
  }
  res.writeHead(302, { Location: ubicacion, 'Content-Length': 0 });
  res.end();
}

function imagen(req, res, url) {
  const bytes = imagenes[(/\/([0-9a-f]{32})\.jpg$/.exec(url.pathname) || [])[1]];
  if (!bytes) return send(res, 404, 'Not Found', 'text/plain');
  send(res, 200, bytes, 'image/jpeg');
}

module.exports = {
  routes: [
    { hosts: ['www.facebook.com', 'facebook.com', 'm.facebook.com'], match: (p) => /^(\/v\d+\.\d+)?\/dialog\/oauth\/?$/.test(p), handle: dialogo },
    { hosts: ['graph.facebook.com'], match: (p) => VERSION.test(p) || p.startsWith('/me') || p === '/oauth/access_token', handle: graph },
    { hosts: ['scontent.xx.fbcdn.net'], match: (p) => p.startsWith('/v/'), handle: imagen },
  ],
};
