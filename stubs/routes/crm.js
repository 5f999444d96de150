// Plain stand-in for the CRM backend (the WhatsApp gateway that the app commands) at every
// placeholder host the code names for it, and for its socket.io server (attach(), called by
// server.js on the same HTTP app, default path /socket.io/). Per user (the `email` of the body or
// query, or X-User-Email) it keeps in .cache/crm.json what the app saves (templates, automations,
// reminders, broadcasts, menus, the bot setting), the chats (contacts and messages) and the linked
// number, and answers the GET routes from it. Sends are refused while no number is linked; each
// one is recorded as an outgoing message and pushed as `nuevo-mensaje`. It also runs what the
// server's engines do with that data: template sequences (delays, {nombre}, spintax, tags, linked
// reminder), keyword automations and menu sessions on incoming messages, due reminders and
// scheduled broadcasts (read from / written to the Firestore stand-in where the app reads them).
// No WhatsApp network and no AI provider are reached: an incoming message comes from the control
// route POST /_stub/crm/incoming, a QR scan from POST /_stub/crm/vincular.
'use strict';
const crypto = require('crypto');
const QRCode = require('qrcode');
const { Server } = require('socket.io');
const { fail, log, readJson, sendJson, store } = require('../util');
const firestore = require('./firestore').local;

const HOSTS = ['crm-api.example', 'crm-backend.example', 'backend.example', 'backend.crm-app.example',
  'api.mensajeria-crm.example', 'api.example', 'api.crm.example', 'recordatorios-api.example',
  'reacciones-api.example', 'plantillas-api.example', 'api.difusiones.example', 'truewin-api.example'];
const LISTAS = ['plantillas', 'automatizaciones', 'recordatorios', 'difusiones', 'menus'];
const PAIRING_DELAY = Number(process.env.STUB_CRM_PAIRING_MS || 4000); // the user typing the code on the phone

const db = store('crm.json', { usuarios: {} });
let io = null;

const error = (status, message) => fail(status, { success: false, error: message });
const ahora = () => new Date().toISOString();
const azar = (alfabeto, n) => Array.from(crypto.randomBytes(n), (b) => alfabeto[b % alfabeto.length]).join('');
const idWhatsapp = () => '3EB0' + crypto.randomBytes(8).toString('hex').toUpperCase();
const jidDe = (n) => { n = String(n || '').trim(); return !n || n.includes('@') ? n : n.replace(/\D/g, '') + '@s.whatsapp.net'; };
const perfil = (email, resto) => `user_profiles/${email}/${resto}`;
const norm = (t) => String(t || '').trim().toLowerCase();
const sin = (obj, ...claves) => Object.fromEntries(Object.entries(obj).filter(([k]) => !claves.includes(k)));

function usuario(email) {
  email = String(email || '').trim();
  if (!email) throw error(400, 'Falta el email');
  const u = (db.data.usuarios[email] ||= { contactos: {}, mensajes: {}, vinculado: null, config: {}, sesionesMenu: {}, enviados: {}, catalogo: [] });
  for (const l of LISTAS) u[l] ||= [];
  return u;
}
const emailDe = (req, url, body = {}) => String(body.email || body.emailUsuario || url.searchParams.get('email') || req.headers['x-user-email'] || '').trim();
const emitir = (email, evento, dato) => io && io.to(email).emit(evento, dato);
const motorActivo = (email, modulo) => (firestore.get(perfil(email, `crm_config/${modulo}`)) || {}).activo === true;
const etiquetasDe = (email, jid) => (firestore.get(perfil(email, `crm_contactos/${jid}`)) || {}).etiquetas || [];
const nombreDe = (u, jid) => (u.contactos[jid] || {}).nombre || '';

function conectado(u) {
  if (!u.vinculado) throw error(409, 'WhatsApp no está vinculado: escanea el QR o pide un código de vinculación');
}

// ---- chats: each message as MensajeCrm (history) and, pushed, as NuevoMensajeEvent
function registrar(email, jid, datos) {
  const u = usuario(email);
  const id = idWhatsapp();
  const msg = {
    id, idOriginal: id, hora: ahora(), tipo: datos.tipo, texto: datos.texto ?? null, remitente: datos.remitente ?? null,
    mediaUrl: datos.mediaUrl ?? null, mediaType: datos.mediaType ?? null, estado: datos.tipo === 'out' ? 2 : 1,
    replyToId: datos.replyToId ?? null, replyToTexto: datos.replyToTexto ?? null, replyToRemitente: datos.replyToRemitente ?? null,
  };
  (u.mensajes[jid] ||= []).push(msg);
  const contacto = (u.contactos[jid] ||= {});
  if (datos.nombre) contacto.nombre = datos.nombre;
  db.save();
  emitir(email, 'nuevo-mensaje', {
    numero: jid, nombre: contacto.nombre || null, texto: msg.texto, hora: msg.hora, remitente: msg.remitente,
    mediaUrl: msg.mediaUrl, mediaType: msg.mediaType, tipo: msg.tipo, idOriginal: id,
    replyToId: msg.replyToId, replyToTexto: msg.replyToTexto, replyToRemitente: msg.replyToRemitente,
  });
  // The gateway's server ack (raw status 2 = sent).
  if (msg.tipo === 'out') emitir(email, 'estado-conexion', `check_${jid}_2_${id}`);
  return msg;
}

function buscarMensaje(u, jid, idMensaje) {
  const msg = (u.mensajes[jid] || []).find((m) => m.id === idMensaje || m.idOriginal === idMensaje);
  if (!msg) throw error(404, `No existe el mensaje ${idMensaje} en ${jid}`);
  return msg;
}

// {nombre}/{username} -> the contact's name; {a|b|c} -> one of them.
const variables = (texto, nombre) => String(texto || '')
  .replace(/\{(nombre|username)\}/gi, nombre)
  .replace(/\{([^{}]*\|[^{}]*)\}/g, (_, ops) => { const o = ops.split('|'); return o[crypto.randomInt(o.length)]; });

const nombreArchivo = (url) => decodeURIComponent(String(url || '').split('?')[0]).split('/').pop();
const tipoPorUrl = (url, tipo) => (/vid/i.test(tipo || '') || /\.(mp4|mov|mkv|webm|avi)$/i.test(nombreArchivo(url)) ? 'video'
  : /aud/i.test(tipo || '') || /\.(ogg|opus|mp3|m4a|wav|aac)$/i.test(nombreArchivo(url)) ? 'audio'
    : /doc|pdf/i.test(tipo || '') ? 'document' : 'image');

// One block of a sequence (MensajePlantilla) as the message WhatsApp gets.
function deBloque(b, nombre) {
  const texto = variables(b.texto, nombre);
  if (b.tipo === 'media') return { texto, mediaUrl: b.url, mediaType: tipoPorUrl(b.url) };
  if (b.tipo === 'audio' || b.tipo === 'sticker') return { mediaUrl: b.url, mediaType: b.tipo };
  if (b.tipo === 'documento') return { texto: texto || nombreArchivo(b.url), mediaUrl: b.url, mediaType: 'document' };
  if (b.tipo === 'encuesta') return { texto: [texto, ...(b.opcionesEncuesta || []).map((o) => `• ${o}`)].join('\n') };
  if (b.contactoNumero) return { texto: `${b.contactoNombre}\n${b.contactoNumero}` };
  return { texto };
}

// A menu node's messages (NodoMenu.obtenerMensajesEfectivos), options numbered.
function deNodo(nodo, nombre) {
  const mensajes = nodo.mensajes && nodo.mensajes.length ? nodo.mensajes : [nodo];
  return mensajes.map((m) => {
    const opciones = m.tipoMenu === 'menu_opciones' ? (m.opcionesDinamicas || []).map((o, i) => `${i + 1}. ${o}`) : [];
    const texto = [variables(m.texto, nombre), ...opciones].filter(Boolean).join('\n');
    return { bloque: m, msg: m.urlMedia ? { texto, mediaUrl: m.urlMedia, mediaType: tipoPorUrl(m.urlMedia, m.tipoMedia) } : { texto } };
  });
}

// Sends a list of {bloque, msg} with each block's delay (delayMin..delayMax seconds, else 1 s).
function enviarConPausas(email, jid, lista) {
  let espera = 0;
  for (const { bloque, msg } of lista) {
    const min = parseFloat(bloque.delayMin);
    const max = parseFloat(bloque.delayMax);
    espera += (min >= 0 && max >= min ? min + Math.random() * (max - min) : 1) * 1000;
    setTimeout(() => { if (usuario(email).vinculado) registrar(email, jid, { tipo: 'out', ...msg }); }, espera);
  }
}

function etiquetar(email, jid, asignar = [], quitar = []) {
  if (!asignar.length && !quitar.length) return;
  const antes = etiquetasDe(email, jid);
  const despues = [...new Set([...antes.filter((t) => !quitar.includes(t)), ...asignar])];
  firestore.merge(perfil(email, `crm_contactos/${jid}`), { etiquetas: despues });
  emitir(email, 'estado-conexion', `tags_${jid}_${despues.join(',')}`);
}

// The reminder `idRecordatorio` for this contact, where the app reads pending ones.
function programarRecordatorio(email, jid, idRecordatorio) {
  const rec = usuario(email).recordatorios.find((r) => r.id === idRecordatorio);
  if (!rec) return;
  const ms = (((rec.meses || 0) * 30 + (rec.dias || 0)) * 24 * 60 + (rec.horas || 0) * 60 + (rec.minutos || 0)) * 60000;
  firestore.merge(perfil(email, `crm_recordatorios_activos/act_${jid.replace(/[^a-zA-Z0-9]/g, '')}_${rec.id}`),
    { idRecordatorio: rec.id, numeroCliente: jid, timestampEjecucion: Date.now() + ms, estado: 'pendiente' });
}

// A template/reminder/broadcast sequence to one contact, with its tags and linked reminder.
function despachar(email, numero, secuencia, extra = {}) {
  const u = usuario(email);
  const jid = jidDe(numero);
  if (!jid) throw error(400, 'Falta el numero');
  if (!Array.isArray(secuencia) || !secuencia.length) throw error(400, 'La secuencia está vacía');
  enviarConPausas(email, jid, secuencia.map((b) => ({ bloque: b, msg: deBloque(b, nombreDe(u, jid)) })));
  etiquetar(email, jid, extra.etiquetasAAsignar, extra.etiquetasAEliminar);
  if (extra.idRecordatorioVincular) programarRecordatorio(email, jid, extra.idRecordatorioVincular);
  if (extra.idPlantilla && !(u.enviados[jid] ||= []).includes(extra.idPlantilla)) u.enviados[jid].push(extra.idPlantilla);
  db.save();
  return secuencia.length;
}

function despacharNodo(email, jid, menu, nodo) {
  const u = usuario(email);
  enviarConPausas(email, jid, deNodo(nodo, nombreDe(u, jid)));
  etiquetar(email, jid, nodo.etiquetasAAsignar, nodo.etiquetasAEliminar);
  const hijos = menu.nodos.some((n) => n.idPadre === nodo.idLocal);
  if (hijos) u.sesionesMenu[jid] = { idMenu: menu.id, idNodoLocal: nodo.idLocal };
  else delete u.sesionesMenu[jid];
  firestore.merge(perfil(email, `crm_contactos/${jid}`),
    { estadoMenu: hijos ? { idMenu: menu.id, idNodoLocal: nodo.idLocal, timestamp: Date.now() } : undefined });
  db.save();
}

const coincide = (condicion, claves, texto) => {
  const lista = String(claves || '').split(',').map(norm).filter(Boolean);
  return condicion === 'cualquier' || (condicion === 'exacta' ? lista.includes(texto) : lista.some((k) => texto.includes(k)));
};

// Incoming text inside a menu session (a child of the current node, by keyword or option number),
// or, with the menus engine on, a root node's keyword.
function menuEntrante(email, u, jid, texto) {
  const sesion = u.sesionesMenu[jid];
  const menus = sesion ? u.menus.filter((m) => m.id === sesion.idMenu) : motorActivo(email, 'menus') ? u.menus.filter((m) => m.activo !== false) : [];
  for (const menu of menus) {
    const candidatos = menu.nodos.filter((n) => (sesion ? n.idPadre === sesion.idNodoLocal : !n.idPadre));
    const elegido = candidatos.find((n) => coincide(n.condicion, n.valorEntrada, texto)) || (sesion && candidatos[Number(texto) - 1]);
    if (elegido) return despacharNodo(email, jid, menu, elegido) || true;
  }
  return false;
}

// Keyword automations in priority order (1 = first, as the app lists them); the first rule that
// applies sends its template.
function autobot(email, u, jid, texto) {
  if (!motorActivo(email, 'automatizaciones')) return false;
  const tags = etiquetasDe(email, jid);
  const enviados = u.enviados[jid] || [];
  const reglas = u.automatizaciones.filter((a) => a.activa !== false && a.disparador !== 'yo')
    .sort((a, b) => (a.prioridad || 0) - (b.prioridad || 0) || (a.orden || 0) - (b.orden || 0));
  for (const a of reglas) {
    const tpl = u.plantillas.find((p) => p.id === a.idPlantilla);
    if (!tpl || (jid.endsWith('@g.us') && !a.ejecutarEnGrupos) || !coincide(a.condicion, a.palabraClave, texto)) continue;
    if ((a.responderSiEtiquetas || []).length && !a.responderSiEtiquetas.some((t) => tags.includes(t))) continue;
    if ((a.noResponderSiEtiquetas || []).some((t) => tags.includes(t))) continue;
    if ((a.frecuencia === 'unica' && enviados.includes(`auto:${a.id}`)) || (a.omitirSiYaEnviado && enviados.includes(tpl.id))) continue;
    (u.enviados[jid] ||= []).push(`auto:${a.id}`);
    despachar(email, jid, tpl.secuencia, { ...tpl, idPlantilla: tpl.id });
    return true;
  }
  return false;
}

function entrante(email, jid, texto) {
  const u = usuario(email);
  try {
    if (!menuEntrante(email, u, jid, norm(texto))) autobot(email, u, jid, norm(texto));
  } catch (e) {
    log(`crm: the reply to ${jid} failed: ${e.message}`);
  }
}

// ---- engines run by time: due reminders and scheduled broadcasts
function masUnDia(iso) {
  const offset = /([+-])(\d\d):(\d\d)$/.exec(iso);
  const ms = offset ? (offset[1] === '-' ? -1 : 1) * (offset[2] * 60 + Number(offset[3])) * 60000 : 0;
  const t = new Date(Date.parse(iso) + 86400000 + ms).toISOString().slice(0, 23);
  return offset ? t + offset[0] : t + 'Z';
}

// A broadcast's state is also kept where the app changes it: Firestore crm_difusiones/{id} (the app
// turns overdue campaigns into drafts there). That state wins over the one saved through the route.
function estadoNube(email, d) {
  const f = firestore.get(perfil(email, `crm_difusiones/${d.id}`));
  if (f && f.estado) d.estado = f.estado;
  return d;
}
const guardarEstadoNube = (email, d) => firestore.merge(perfil(email, `crm_difusiones/${d.id}`),
  { estado: d.estado, fechaProgramadaIso: d.fechaProgramadaIso ?? undefined, tipoProgramacion: d.tipoProgramacion });

function difundir(email, d) {
  const conTag = firestore.list(perfil(email, 'crm_contactos'))
    .filter(({ data }) => (data.etiquetas || []).some((t) => (d.etiquetasDestino || []).includes(t))).map(({ id }) => id);
  [...new Set([...(d.gruposDestino || []), ...conTag])].forEach((jid, i) => setTimeout(() => {
    if (usuario(email).vinculado) despachar(email, jid, d.secuencia, d);
  }, i * 3500));
}

function ciclo() {
  for (const [email, u] of Object.entries(db.data.usuarios)) {
    if (!u.vinculado) continue;
    if (motorActivo(email, 'recordatorios')) {
      for (const { id, data } of firestore.list(perfil(email, 'crm_recordatorios_activos'))) {
        if (data.estado !== 'pendiente' || !(data.timestampEjecucion <= Date.now())) continue;
        const rec = u.recordatorios.find((r) => r.id === data.idRecordatorio);
        const tags = etiquetasDe(email, data.numeroCliente);
        const aplica = rec && (rec.secuencia || []).length
          && (!(rec.responderSiEtiquetas || []).length || rec.responderSiEtiquetas.some((t) => tags.includes(t)))
          && !(rec.noResponderSiEtiquetas || []).some((t) => tags.includes(t));
        firestore.merge(perfil(email, `crm_recordatorios_activos/${id}`), { estado: aplica ? 'ejecutado' : 'omitido' });
        if (aplica) despachar(email, data.numeroCliente, rec.secuencia, rec);
      }
    }
    if (motorActivo(email, 'difusiones')) {
      for (const d of u.difusiones) {
        estadoNube(email, d);
        if (d.estado !== 'programado' || !(Date.parse(d.fechaProgramadaIso) <= Date.now()) || !(d.secuencia || []).length) continue;
        difundir(email, d);
        if (d.tipoProgramacion === 'diaria') d.fechaProgramadaIso = masUnDia(d.fechaProgramadaIso);
        else d.estado = 'completada';
        guardarEstadoNube(email, d);
        db.save();
      }
    }
  }
}
setInterval(() => { try { ciclo(); } catch (e) { log('crm engines:', e.stack); } }, 5000).unref();

// ---- linking
const qr = () => [azar('ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789', 32), ...[1, 2, 3].map(() => crypto.randomBytes(32).toString('base64'))].join(',');
// The gateway sends the QR as a PNG data URL (the app decodes the base64 after "base64,").
const emitirQr = (destino) => QRCode.toDataURL(qr()).then((img) => destino.emit('qr-update', img));

function vincular(email, numero) {
  const u = usuario(email);
  const digitos = String(numero).replace(/\D/g, '');
  u.vinculado = { numero: digitos, jid: jidDe(digitos), desde: ahora() };
  u.pendiente = null;
  db.save();
  firestore.merge(perfil(email, 'crm_config/numero_vinculado'), { numero: digitos });
  emitir(email, 'estado-conexion', 'conectado');
}

function desvincular(email) {
  const u = usuario(email);
  u.vinculado = null;
  u.sesionesMenu = {};
  db.save();
  emitir(email, 'estado-conexion', 'desconectado');
  if (io) emitirQr(io.to(email));
}

function attach(httpServer) {
  io = new Server(httpServer, { cors: { origin: '*' } });
  io.on('connection', (s) => {
    s.on('autenticar', (d = {}) => {
      const email = String(d.email || '').trim();
      if (!email) return s.emit('estado-conexion', 'error');
      s.data.email = email;
      s.join(email);
      if (usuario(email).vinculado) return s.emit('estado-conexion', 'conectado');
      s.emit('estado-conexion', 'desconectado');
      emitirQr(s);
    });
    s.on('request-pairing-code', (d = {}) => {
      const email = String(d.email || s.data.email || '').trim();
      const phone = String(d.phone || '').replace(/\D/g, '');
      const malo = !email ? 'sin_sesion' : phone.length < 8 || phone.length > 15 ? 'numero_invalido' : usuario(email).vinculado ? 'ya_vinculado' : null;
      if (malo) {
        s.emit('pairing-code-error', malo);
        return s.emit('estado-conexion', `pairing_error_${malo}`);
      }
      const codigo = azar('123456789ABCDEFGHJKLMNPQRSTVWXYZ', 8);
      usuario(email).pendiente = { phone, codigo };
      emitir(email, 'pairing-code', codigo);
      emitir(email, 'estado-conexion', `pairing_code_${codigo}`);
      setTimeout(() => { const u = usuario(email); if (u.pendiente && u.pendiente.codigo === codigo) vincular(email, phone); }, PAIRING_DELAY);
    });
    s.on('crm-presencia', (d = {}) => log(`crm presencia ${d.email} -> ${d.numero}: ${d.estado}`));
  });
  // WhatsApp rotates the QR while no phone has scanned it.
  setInterval(() => {
    for (const s of io.of('/').sockets.values()) if (s.data.email && !usuario(s.data.email).vinculado) emitirQr(s);
  }, 20000).unref();
}

// ---- HTTP routes
function sugerencia(u, jid, textoAResponder) {
  const ultimo = [...(u.mensajes[jid] || [])].reverse().find((m) => m.tipo === 'in' && m.texto);
  const texto = String(textoAResponder || (ultimo && ultimo.texto) || '').trim();
  if (!texto) throw error(400, 'No hay un mensaje al que responder');
  const nombre = nombreDe(u, jid).split(' ')[0];
  const cita = texto.length > 80 ? texto.slice(0, 77) + '...' : texto;
  const pregunta = /\?|^¿/.test(texto);
  return `Hola${nombre ? ' ' + nombre : ''}, gracias por escribirnos. ${pregunta ? `Sobre tu pregunta «${cita}», con gusto te ayudo` : `Recibimos tu mensaje «${cita}» y te respondemos`} enseguida.`;
}

const envios = {
  '/send-text': (b) => ({ texto: b.mensaje, replyToId: b.replyToId, replyToTexto: b.replyToTexto, replyToRemitente: b.replyToId ? (b.replyToEsMio ? 'Tú' : 'Contacto') : null, falta: !String(b.mensaje || '').trim() && 'mensaje' }),
  '/send-image': (b) => ({ texto: b.caption, mediaUrl: b.urlImagen, mediaType: 'image', falta: !b.urlImagen && 'urlImagen' }),
  '/send-video': (b) => ({ texto: b.caption, mediaUrl: b.urlVideo, mediaType: 'video', falta: !b.urlVideo && 'urlVideo' }),
  '/send-document': (b) => ({ texto: b.fileName, mediaUrl: b.urlDocumento, mediaType: 'document', falta: !b.urlDocumento && 'urlDocumento' }),
  '/send-audio': (b) => ({ mediaUrl: b.urlAudio, mediaType: 'audio', falta: !b.urlAudio && 'urlAudio' }),
};

async function handle(req, res, url) {
  const p = url.pathname.replace(/\/+$/, '');
  const q = (k) => url.searchParams.get(k) || '';
  const body = req.method === 'POST' ? await readJson(req, (m) => error(400, m)) : {};
  const email = emailDe(req, url, body);
  const ok = (extra = {}) => sendJson(res, 200, { success: true, ...extra });
  const ruta = `${req.method} ${p}`;

  if (req.method === 'POST' && envios[p]) {
    const u = usuario(email);
    conectado(u);
    const { falta, ...datos } = envios[p](body);
    if (!body.numero || falta) throw error(400, `Falta ${body.numero ? falta : 'numero'}`);
    return ok({ idMensaje: registrar(email, jidDe(body.numero), { tipo: 'out', ...datos }).id });
  }
  const item = /^\/api\/(plantillas|automatizaciones|recordatorios|difusiones|menus)(?:\/([^/]+))?$/.exec(p);
  if (item) {
    const u = usuario(email);
    const lista = item[1];
    if (req.method === 'GET' && !item[2]) return sendJson(res, 200, lista === 'difusiones' ? u[lista].map((d) => estadoNube(email, d)) : u[lista]);
    if (req.method === 'DELETE' && item[2]) {
      const id = decodeURIComponent(item[2]);
      if (!u[lista].some((x) => x.id === id)) throw error(404, `No existe ${lista}/${id}`);
      u[lista] = u[lista].filter((x) => x.id !== id);
      db.save();
      return ok();
    }
    if (req.method === 'POST' && !item[2]) {
      const nuevo = lista === 'menus' ? body.menu : lista === 'difusiones' ? { ...body } : sin(body, 'email', 'emailUsuario');
      if (!nuevo || typeof nuevo !== 'object') throw error(400, 'Falta el menu');
      if (!String(nuevo.nombre ?? nuevo.palabraClave ?? '').trim() && nuevo.condicion !== 'cualquier') throw error(400, 'Falta el nombre');
      nuevo.id = String(nuevo.id || `${lista.slice(0, 4)}_${Date.now()}`);
      if (lista === 'menus') nuevo.nodos = Array.isArray(nuevo.nodos) ? nuevo.nodos : [];
      u[lista] = [...u[lista].filter((x) => x.id !== nuevo.id), nuevo];
      if (lista === 'difusiones') guardarEstadoNube(email, nuevo);
      db.save();
      return ok({ id: nuevo.id });
    }
  }
  switch (ruta) {
    case 'POST /api/crm/plantillas/save': {
      const u = usuario(email);
      if (!body.id) throw error(400, 'Falta el id');
      u.plantillas = [...u.plantillas.filter((x) => x.id !== body.id), sin(body, 'email')];
      db.save();
      return ok({ id: body.id });
    }
    case 'GET /api/historial': {
      const u = usuario(email);
      const desde = Date.parse(q('desdeIso'));
      const historial = {};
      for (const [jid, msgs] of Object.entries(u.mensajes)) {
        const nuevos = msgs.filter((m) => !(Date.parse(m.hora) <= desde));
        if (nuevos.length) historial[jid] = nuevos;
      }
      const nombres = Object.fromEntries(Object.entries(u.contactos).filter(([, c]) => c.nombre).map(([jid, c]) => [jid, c.nombre]));
      return sendJson(res, 200, { historial, nombres });
    }
    case 'GET /api/contactos': {
      const u = usuario(email);
      return sendJson(res, 200, Object.entries(u.contactos).map(([jid, c]) => {
        const f = firestore.get(perfil(email, `crm_contactos/${jid}`)) || {};
        return {
          jid, ultimaLectura: c.ultimaLectura || null, vistoPorMi: f.vistoPorMi || null, name: c.nombre || null, fotoUrl: c.fotoUrl || null,
          profilePictureUrl: null, fotoPerfil: null, nombrePersonalizado: f.nombrePersonalizado || null, nombreOriginal: c.nombre || null, etiquetas: f.etiquetas || [],
        };
      }));
    }
    case 'GET /api/etiquetas':
      usuario(email);
      return sendJson(res, 200, firestore.list(perfil(email, 'crm_etiquetas')).map(({ id, data }) => ({ id: data.id || id, nombre: data.nombre || '', colorHex: data.colorHex || '' })));
    case 'GET /api/logout':
      usuario(email);
      desvincular(email);
      return ok();
    case 'POST /api/marcar-visto':
    case 'POST /api/suscribir-presencia': {
      const u = usuario(email);
      const jid = jidDe(body.numero);
      if (!u.contactos[jid]) throw error(404, `No hay chat con ${jid}`);
      if (p.endsWith('visto')) u.contactos[jid].ultimaLectura = ahora();
      else u.contactos[jid].presencia = true;
      db.save();
      return ok();
    }
    case 'GET /api/foto-perfil': {
      const c = usuario(email).contactos[jidDe(q('jid'))];
      return sendJson(res, 200, { url: (c && c.fotoUrl) || null });
    }
    case 'POST /api/ia/sugerir-respuesta':
      return sendJson(res, 200, { sugerencia: sugerencia(usuario(email), jidDe(body.numero), body.textoAResponder) });
    case 'POST /api/send-reaction': {
      const u = usuario(email);
      conectado(u);
      const msg = buscarMensaje(u, jidDe(body.numero), body.idMensaje);
      msg.reaccionMia = body.emoji || null;
      db.save();
      emitir(email, 'nuevo-mensaje', { tipo: 'reaccion', numero: jidDe(body.numero), idOriginal: msg.idOriginal, remitente: 'me', texto: body.emoji || '' });
      return ok();
    }
    case 'POST /api/delete-message': {
      const u = usuario(email);
      conectado(u);
      const msg = buscarMensaje(u, jidDe(body.numero), body.idMensaje);
      if (msg.tipo !== 'out') throw error(403, 'Solo se pueden eliminar para todos los mensajes propios');
      Object.assign(msg, { texto: 'Eliminaste este mensaje', mediaType: 'deleted', mediaUrl: null });
      db.save();
      return ok();
    }
    case 'POST /api/despachar-secuencia-manual': {
      conectado(usuario(email));
      return ok({ mensajes: despachar(email, body.numero, body.secuencia, body) });
    }
    case 'POST /api/despachar-menu-manual': {
      const u = usuario(email);
      conectado(u);
      const menu = u.menus.find((m) => m.id === body.idMenu);
      const nodo = menu && menu.nodos.find((n) => n.idLocal === body.idNodoLocal);
      if (!nodo) throw error(404, `No existe el nodo ${body.idNodoLocal} del menú ${body.idMenu}`);
      despacharNodo(email, jidDe(body.numero), menu, nodo);
      return ok();
    }
    case 'DELETE /api/sacar-menu-cliente': {
      const u = usuario(email);
      const jid = jidDe(q('numero'));
      delete u.sesionesMenu[jid];
      db.save();
      firestore.merge(perfil(email, `crm_contactos/${jid}`), { estadoMenu: undefined });
      return ok();
    }
    case 'DELETE /api/cancelar-recordatorio-cliente': {
      usuario(email);
      const jid = jidDe(q('numero'));
      const pendientes = firestore.list(perfil(email, 'crm_recordatorios_activos')).filter(({ data }) => data.estado === 'pendiente' && jidDe(data.numeroCliente) === jid);
      for (const { id } of pendientes) firestore.merge(perfil(email, `crm_recordatorios_activos/${id}`), { estado: 'cancelado' });
      return ok({ cancelados: pendientes.length });
    }
    case 'POST /api/config/automatizaciones': {
      const u = usuario(email);
      if (typeof body.activo !== 'boolean') throw error(400, 'Falta activo');
      const antes = u.config.automatizaciones || {};
      u.config.automatizaciones = { activo: body.activo, procesarPendientes: Boolean(body.procesarPendientes), apagadoDesde: Number(body.apagadoDesde) || 0 };
      db.save();
      firestore.merge(perfil(email, 'crm_config/automatizaciones'), { activo: body.activo });
      // Switched back on after an "answer the pending ones" switch-off: chats whose last message
      // came in since then get the automations now.
      if (body.activo && !antes.activo && antes.procesarPendientes && u.vinculado) {
        for (const [jid, msgs] of Object.entries(u.mensajes)) {
          const ultimo = msgs[msgs.length - 1];
          if (ultimo && ultimo.tipo === 'in' && Date.parse(ultimo.hora) >= antes.apagadoDesde) autobot(email, u, jid, norm(ultimo.texto));
        }
      }
      return ok();
    }
    case 'GET /api/catalogo-whatsapp': {
      const u = usuario(email);
      if (!u.vinculado) return sendJson(res, 200, { success: false, businessJid: null, productos: [], error: 'WhatsApp no está vinculado' });
      return sendJson(res, 200, { success: u.catalogo.length > 0, businessJid: u.vinculado.jid, productos: u.catalogo, error: u.catalogo.length ? null : 'No se encontraron productos en WhatsApp Business.' });
    }
    case 'POST /api/clonar-flujos': {
      // Copies the chosen items of emailOrigen (PayloadExportacionCrm) into the caller's account,
      // only while the origin's export lock (crm_config/exportacion.permitido) is open.
      const destino = String(body.emailDestino || url.searchParams.get('email') || req.headers['x-user-email'] || '').trim();
      const origen = String(body.emailOrigen || '').trim();
      if (!origen || !destino || origen === destino) throw error(400, 'Faltan emailOrigen y la cuenta destino (distintas)');
      if ((firestore.get(perfil(origen, 'crm_config/exportacion')) || {}).permitido !== true) throw error(403, 'ACCESO DENEGADO: la cuenta origen cerró el candado de exportación');
      const [de, a] = [usuario(origen), usuario(destino)];
      const copiados = {};
      for (const lista of LISTAS) {
        const ids = body[`${lista}Ids`] || [];
        const items = de[lista].filter((x) => ids.includes(x.id)).map((x) => (lista === 'difusiones' ? { ...x, email: destino } : x));
        a[lista] = [...a[lista].filter((x) => !ids.includes(x.id)), ...items];
        copiados[lista] = items.length;
      }
      const tags = firestore.list(perfil(origen, 'crm_etiquetas')).filter(({ id }) => (body.etiquetasIds || []).includes(id));
      for (const { id, data } of tags) firestore.merge(perfil(destino, `crm_etiquetas/${id}`), data);
      copiados.etiquetas = tags.length;
      db.save();
      return ok({ copiados });
    }
    case 'POST /api/admin/server-restart': {
      // The secret is the server's own (STUB_CRM_ADMIN_SECRET when the stub was started); none set = refused.
      const secreto = process.env.STUB_CRM_ADMIN_SECRET;
      if (!secreto || body.secret !== secreto) throw error(403, 'Secreto de administrador inválido');
      const vinculados = Object.keys(db.data.usuarios).filter((e) => db.data.usuarios[e].vinculado);
      setTimeout(() => vinculados.forEach((e) => emitir(e, 'estado-conexion', 'desconectado')), 500);
      setTimeout(() => vinculados.forEach((e) => emitir(e, 'estado-conexion', 'conectado')), 4000);
      return ok({ mensaje: 'Servidor reiniciándose', sesiones: vinculados.length });
    }
    default:
  }
  const contacto = /^\/api\/contactos\/([^/]+)$/.exec(p);
  if (contacto && req.method === 'DELETE') {
    const u = usuario(email);
    const jid = jidDe(decodeURIComponent(contacto[1]));
    if (!u.contactos[jid] && !u.mensajes[jid]) throw error(404, `No hay chat con ${jid}`);
    delete u.contactos[jid];
    delete u.mensajes[jid];
    delete u.sesionesMenu[jid];
    db.save();
    return ok();
  }
  throw error(404, `stub: no CRM route ${req.method} ${p}`);
}

// Control port: what the WhatsApp side would do.
async function control(req, res, url) {
  const body = await readJson(req, (m) => error(400, m));
  const email = String(body.email || url.searchParams.get('email') || '').trim();
  const u = usuario(email);
  switch (`${req.method} ${url.pathname}`) {
    case 'POST /_stub/crm/incoming': {
      conectado(u);
      const jid = jidDe(body.numero);
      if (!jid || !(body.texto || body.mediaUrl)) throw error(400, 'Faltan numero y texto (o mediaUrl)');
      const msg = registrar(email, jid, {
        tipo: 'in', texto: body.texto, nombre: body.nombre, remitente: body.nombre || jid.split('@')[0],
        mediaUrl: body.mediaUrl, mediaType: body.mediaType || (body.mediaUrl ? tipoPorUrl(body.mediaUrl) : null),
      });
      // The sender's WhatsApp profile picture, if the try gives one (answered by /api/foto-perfil).
      if (body.fotoUrl) { u.contactos[jid].fotoUrl = body.fotoUrl; db.save(); }
      entrante(email, jid, body.texto);
      return sendJson(res, 200, { success: true, mensaje: { numero: jid, ...msg } });
    }
    case 'POST /_stub/crm/vincular':
      if (String(body.numero || '').replace(/\D/g, '').length < 8) throw error(400, 'Falta numero');
      vincular(email, body.numero);
      return sendJson(res, 200, { success: true, vinculado: u.vinculado });
    case 'POST /_stub/crm/catalogo':
      if (!Array.isArray(body.productos)) throw error(400, 'Falta productos (lista)');
      u.catalogo = body.productos;
      db.save();
      return sendJson(res, 200, { success: true, productos: u.catalogo.length });
    case 'GET /_stub/crm/usuario':
      return sendJson(res, 200, u);
    default:
      throw error(404, `stub: no control route ${req.method} ${url.pathname}`);
  }
}

module.exports = {
  attach,
  routes: [
    { hosts: HOSTS, match: (p) => p.startsWith('/api/') || /^\/send-(text|image|video|document|audio)\/?$/.test(p), handle },
    { hosts: [], match: (p) => p.startsWith('/_stub/crm/'), handle: control },
  ],
};
