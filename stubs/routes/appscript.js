// Stands in for the Google Apps Script web app (script.google.com/macros/s/{deployment}/exec) that
// lists the materials' Google Drive folder and makes the course certificates, and for the Drive
// file links it hands out (drive.google.com /file/d/{id}/view, /uc?id=).
// - ?folderId={id}: the folder's files and sub-folders, ?q={text}: every file or folder whose name
//   contains the text; both as {files:[{id,name,mimeType,webViewLink}]}. "Drive" is the local
//   folder stubs/data/drive/ (read on each request); an id that names none of its folders (such
//   as the app's configured root folder id) lists its top.
// - ?accion=generar&nombre&curso&fecha&cedula&emprendimiento&correoCertificador&templateId…: writes
//   the certificate as a one-page PDF to .cache/certificados/ and answers {"pdfUrl":"…"} (compact:
//   the app looks for `"pdfUrl":"`); ?accion=eliminar&pdfUrl=: deletes that certificate.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { CACHE, DATA, fail, send } = require('../util');

const DRIVE = path.join(DATA, 'drive');
const CERTS = path.join(CACHE, 'certificados');
const CARPETA = 'application/vnd.google-apps.folder';
const TIPOS = { txt: 'text/plain', md: 'text/markdown', csv: 'text/csv', pdf: 'application/pdf', jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png', mp4: 'video/mp4', mp3: 'audio/mpeg', docx: 'application/vnd.openxmlformats-officedocument.wordprocessingml.document' };

// Apps Script answers 200 with its JSON (errors included), compact.
const json = (res, obj) => send(res, 200, JSON.stringify(obj), 'application/json; charset=utf-8');
const idDe = (rel) => 'd' + Buffer.from(rel).toString('base64url');
const relDe = (id) => {
  const rel = /^d[\w-]+$/.test(id || '') ? Buffer.from(id.slice(1), 'base64url').toString('utf8') : '';
  const abs = path.join(DRIVE, rel);
  return abs.startsWith(DRIVE) && fs.existsSync(abs) ? rel : null;
};

function item(rel) {
  const id = idDe(rel);
  const carpeta = fs.statSync(path.join(DRIVE, rel)).isDirectory();
  return {
    id, name: path.basename(rel), mimeType: carpeta ? CARPETA : TIPOS[path.extname(rel).slice(1).toLowerCase()] || 'application/octet-stream',
    webViewLink: carpeta ? `https://drive.google.com/drive/folders/${id}` : `https://drive.google.com/file/d/${id}/view?usp=drivesdk`,
  };
}

const dentro = (rel) => fs.readdirSync(path.join(DRIVE, rel)).filter((n) => !n.startsWith('.')).map((n) => path.join(rel, n));
const todo = (rel = '') => dentro(rel).flatMap((r) => (fs.statSync(path.join(DRIVE, r)).isDirectory() ? [r, ...todo(r)] : [r]));
const plano = (t) => String(t).normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase();

// A one-page landscape PDF with Helvetica text lines (the first one large).
function pdf(lineas) {
  const esc = (t) => String(t).replace(/[^\x20-\xff]/g, '?').replace(/[\\()]/g, '\\$&');
  const texto = ['BT', '/F1 30 Tf', '72 480 Td', `(${esc(lineas[0])}) Tj`, '/F1 16 Tf',
    ...lineas.slice(1).flatMap((l) => ['0 -34 Td', `(${esc(l)}) Tj`]), 'ET'].join('\n');
  const objetos = ['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 792 612] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>',
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>',
    `<< /Length ${Buffer.byteLength(texto, 'latin1')} >>\nstream\n${texto}\nendstream`];
  let out = '%PDF-1.4\n';
  const offsets = objetos.map((o, i) => { const at = Buffer.byteLength(out, 'latin1'); out += `${i + 1} 0 obj\n${o}\nendobj\n`; return at; });
  const xref = Buffer.byteLength(out, 'latin1');
  out += `xref\n0 ${objetos.length + 1}\n0000000000 65535 f \n${offsets.map((o) => `${String(o).padStart(10, '0')} 00000 n \n`).join('')}`;
  out += `trailer\n<< /Size ${objetos.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(out, 'latin1');
}

const idCertificado = (url) => (/\/file\/d\/(c[0-9a-f]{24})/.exec(url || '') || /[?&]id=(c[0-9a-f]{24})/.exec(url || '') || [])[1];

function certificado(q) {
  if (q.get('accion') === 'eliminar') {
    const id = idCertificado(q.get('pdfUrl'));
    const archivo = id && path.join(CERTS, `${id}.pdf`);
    if (!archivo || !fs.existsSync(archivo)) return { status: 'error', message: 'No se encontró el certificado en Drive' };
    fs.rmSync(archivo);
    return { status: 'ok', eliminado: id };
  }
  if (q.get('accion') === 'generar') {
    const falta = ['nombre', 'curso', 'fecha'].find((k) => !String(q.get(k) || '').trim());
    if (falta) return { status: 'error', message: `Falta el parámetro ${falta}` };
    const id = 'c' + crypto.randomBytes(12).toString('hex');
    fs.mkdirSync(CERTS, { recursive: true });
    fs.writeFileSync(path.join(CERTS, `${id}.pdf`), pdf([
      'CERTIFICADO', `Se certifica que ${q.get('nombre')}${q.get('cedula') ? `, C.I. ${q.get('cedula')},` : ''}`,
      `completó el curso "${q.get('curso')}"`, `Fecha: ${q.get('fecha')}`,
      q.get('emprendimiento') ? `Emitido por ${q.get('emprendimiento')}` : '', q.get('correoCertificador') ? `Certificador: ${q.get('correoCertificador')}` : '',
    ].filter(Boolean)));
    return { status: 'ok', pdfUrl: `https://drive.google.com/file/d/${id}/view` };
  }
  return { status: 'error', message: `Acción desconocida: ${q.get('accion')}` };
}

function exec(req, res, url) {
  const q = url.searchParams;
  if (q.has('accion')) return json(res, certificado(q));
  if (!fs.existsSync(DRIVE)) throw fail(500, { status: 'error', message: 'stubs/data/drive no existe' });
  if (q.has('q')) {
    const buscado = plano(q.get('q').trim());
    if (!buscado) return json(res, { files: [] });
    return json(res, { files: todo().filter((r) => plano(path.basename(r)).includes(buscado)).slice(0, 100).map(item) });
  }
  return json(res, { files: dentro(relDe(q.get('folderId')) || '').map(item) });
}

// A Drive link's file: a certificate or a file of stubs/data/drive.
function archivo(req, res, url) {
  const id = (/\/file\/d\/([\w-]+)/.exec(url.pathname) || [])[1] || url.searchParams.get('id');
  const cert = /^c[0-9a-f]{24}$/.test(id || '') && path.join(CERTS, `${id}.pdf`);
  if (cert && fs.existsSync(cert)) return send(res, 200, fs.readFileSync(cert), 'application/pdf');
  const rel = relDe(id);
  if (rel === null || fs.statSync(path.join(DRIVE, rel)).isDirectory()) return send(res, 404, 'No se encontró el archivo', 'text/plain; charset=utf-8');
  send(res, 200, fs.readFileSync(path.join(DRIVE, rel)), item(rel).mimeType);
}

module.exports = {
  routes: [
    { hosts: ['script.google.com'], match: (p) => /^\/macros\/s\/[^/]+\/exec$/.test(p), handle: exec },
    { hosts: ['drive.google.com'], match: (p) => /^\/file\/d\/[\w-]+\/(view|preview)$/.test(p) || p === '/uc', handle: archivo },
  ],
};
