// Stands in for the exchange-rate sources and the update check, from the data files in stubs/data/
// (read on each request, so an edit shows at once):
// - ve.dolarapi.com /v1/dolares/oficial: dolarapi's JSON, "promedio" = the rate in data/tasa.json;
// - www.bcv.org.ve /: a small BCV home page with the same rate in <div id="dolar">…<strong> 36,50 </strong>;
// - cursos.example /agencia/version_desktop.json: data/version_desktop.json.
// At start it also seeds the Firestore document datos_sistema/urls_externos from
// data/urls_externos.json when that document is absent.
'use strict';
const fs = require('fs');
const path = require('path');
const { DATA, fail, readData, send, sendJson } = require('../util');
const firestore = require('./firestore');

firestore.seed('datos_sistema/urls_externos', readData('urls_externos.json'));

// The rate and the time it was set (the data file's own, or the file's modification time).
function tasa() {
  const data = readData('tasa.json');
  const rate = Number(data.tasa);
  if (!(rate > 0)) throw fail(500, { error: 'stubs/data/tasa.json needs a positive "tasa"' });
  const fecha = data.fechaActualizacion || fs.statSync(path.join(DATA, 'tasa.json')).mtime.toISOString();
  return { rate, fecha };
}

function dolarapi(req, res, url) {
  if (url.pathname.replace(/\/$/, '') !== '/v1/dolares/oficial') {
    throw fail(404, { statusCode: 404, message: 'Not Found' });
  }
  const { rate, fecha } = tasa();
  sendJson(res, 200, { fuente: 'oficial', nombre: 'Oficial', compra: null, venta: null, promedio: rate, fechaActualizacion: fecha });
}

function bcv(req, res) {
  const { rate, fecha } = tasa();
  const shown = rate.toFixed(8).replace('.', ',');
  send(res, 200, `<!DOCTYPE html>
<html lang="es">
<head><meta charset="utf-8"><title>BCV</title></head>
<body>
<div class="view-tipo-de-cambio-oficial-del-bcv">
<div id="dolar"><span> USD </span><strong> ${shown} </strong></div>
<div class="pull-right dinpro center">Fecha Valor: <span class="date-display-single" content="${fecha}">${fecha.slice(0, 10)}</span></div>
</div>
</body>
</html>
`, 'text/html; charset=utf-8');
}

function versionDesktop(req, res) {
  send(res, 200, fs.readFileSync(path.join(DATA, 'version_desktop.json')), 'application/json');
}

module.exports = {
  routes: [
    { hosts: ['ve.dolarapi.com'], match: (p) => p.startsWith('/v1/dolares'), handle: dolarapi },
    { hosts: ['www.bcv.org.ve', 'bcv.org.ve'], match: (p) => p === '/', handle: bcv },
    { hosts: ['cursos.example'], match: (p) => p === '/agencia/version_desktop.json', handle: versionDesktop },
  ],
};
