// Stands in for the cloud functions the app calls (at functions.example, crm-functions.example,
// cloud-functions.example and crm-backend.example):
// - POST /enviarCorreoCRM {emailOrigen, destinatarios[], asunto, mensajeHtml}: sends as the user's
//   Gmail with the app password kept in the Firestore stand-in (user_profiles/{emailOrigen}
//   .claveAplicacionGmail; none = 403 "Falta configurar…", as the app expects). The message is
//   written as an HTML e-mail to .cache/outbox/ like routes/mail.js does for SMTP (the payload
//   carries no attachments: the app sends those itself over SMTP).
// - POST /convertirAudioOgg {urlAudio,…}: there is no audio encoder here, so it answers 503 without
//   urlOgg and the app keeps the original audio, as it does when the function fails.
'use strict';
const { fail, readJson, sendJson } = require('../util');
const { writeOutbox } = require('./mail');
const firestore = require('./firestore').local;

const error = (status, message) => fail(status, { success: false, error: message });
const EMAIL = /^[^@\s<>,]+@[^@\s<>,]+\.[^@\s<>,]+$/;
const cabecera = (t) => (/^[\x20-\x7e]*$/.test(t) ? t : `=?UTF-8?B?${Buffer.from(t).toString('base64')}?=`);

async function enviarCorreo(req, res) {
  const b = await readJson(req, (m) => error(400, m));
  const origen = String(b.emailOrigen || '').trim();
  const para = Array.isArray(b.destinatarios) ? b.destinatarios.map((d) => String(d).trim()).filter(Boolean) : [];
  if (!EMAIL.test(origen)) throw error(400, 'Falta emailOrigen');
  if (!para.length || !para.every((d) => EMAIL.test(d))) throw error(400, 'destinatarios debe ser una lista de correos válidos');
  if (!String(b.asunto || '').trim() || !String(b.mensajeHtml || '').trim()) throw error(400, 'Faltan asunto o mensajeHtml');
  const clave = String((firestore.get(`user_profiles/${origen}`) || {}).claveAplicacionGmail || '').replace(/\s/g, '');
  if (!clave) throw error(403, 'Falta configurar la clave de aplicación de Gmail de esta cuenta');
  const id = `<${Date.now()}.${Math.random().toString(36).slice(2)}@crm-functions.example>`;
  const raw = [`From: ${origen}`, `To: ${para.join(', ')}`, `Subject: ${cabecera(b.asunto)}`, `Date: ${new Date().toUTCString()}`,
    `Message-ID: ${id}`, 'MIME-Version: 1.0', 'Content-Type: text/html; charset=UTF-8', 'Content-Transfer-Encoding: base64', '',
    Buffer.from(b.mensajeHtml).toString('base64').replace(/.{76}/g, '$&\r\n'), ''].join('\r\n');
  writeOutbox(raw, { 'Auth-User': origen, 'Mail-From': `<${origen}>`, 'Rcpt-To': para.map((d) => `<${d}>`).join(', '), Via: 'enviarCorreoCRM' });
  sendJson(res, 200, { success: true, messageId: id, destinatarios: para.length });
}

async function convertirAudio(req, res) {
  const b = await readJson(req, (m) => error(400, m));
  if (!b.urlAudio) throw error(400, 'Falta urlAudio');
  throw error(503, 'Conversión a OGG no disponible en este servidor');
}

const HOSTS = ['functions.example', 'crm-functions.example', 'cloud-functions.example', 'crm-backend.example'];
module.exports = {
  routes: [
    { hosts: HOSTS, match: (p) => p === '/enviarCorreoCRM', handle: enviarCorreo },
    { hosts: HOSTS, match: (p) => p === '/convertirAudioOgg', handle: convertirAudio },
  ],
};
