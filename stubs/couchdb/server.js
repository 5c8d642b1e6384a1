// Stand-in for the app's CouchDB sync server (its address is hidden in SyncStore): not the real
// server, but express-pouchdb over in-memory PouchDB databases, on 127.0.0.1.
// Usage: node server.js [port]  (or PORT=...; 0 or none takes a free port). Prints the port when ready.
'use strict';
const http = require('http');
const net = require('net');
const express = require('express');
const PouchDB = require('pouchdb-core')
  .plugin(require('pouchdb-adapter-memory'))
  .plugin(require('pouchdb-adapter-http'))
  .plugin(require('pouchdb-replication'))
  .plugin(require('pouchdb-mapreduce'));

const app = express();
// The real server keeps a database for each account. The stand-in knows no accounts: a database that a request names
// is made, empty, when it is first reached, so that a new user's first pull and push find theirs.
const made = new Set();
app.use((req, res, next) => {
  const db = decodeURIComponent(req.path.split('/')[1]);
  if (!db || db.startsWith('_') || made.has(db)) return next();
  made.add(db);
  http.request({host: '127.0.0.1', port: couch.address().port, method: 'PUT', path: '/' + encodeURIComponent(db)},
    (answer) => answer.resume().on('end', () => next())).on('error', next).end();
});
app.use('/', require('express-pouchdb')(PouchDB.defaults({adapter: 'memory'}), {mode: 'minimumForPouchDB'}));
const couch = app.listen(0, '127.0.0.1');

// The app's ClientCertInterceptor adds a header whose hidden name is "" at run time, so the JDK
// sends a line ": " that Node's HTTP parser answers with 400. This front drops header lines with
// an empty name from a connection's first request head and pipes the rest through untouched; it
// makes that request "Connection: close", so no later request head passes unfiltered.
const front = net.createServer((client) => {
  const upstream = net.connect(couch.address().port, '127.0.0.1');
  let head = Buffer.alloc(0);
  const onData = (chunk) => {
    head = Buffer.concat([head, chunk]);
    const end = head.indexOf('\r\n\r\n');
    if (end < 0) return;
    client.removeListener('data', onData);
    const lines = head.subarray(0, end).toString('latin1').split('\r\n')
      .filter((line, i) => i === 0 || !/^:|^connection\s*:/i.test(line));
    upstream.write(Buffer.from(lines.join('\r\n') + '\r\nConnection: close\r\n\r\n', 'latin1'));
    upstream.write(head.subarray(end + 4));
    client.pipe(upstream);
  };
  client.on('data', onData);
  upstream.pipe(client);
  client.on('error', () => upstream.destroy());
  client.on('close', () => upstream.destroy());
  upstream.on('error', () => client.destroy());
});
couch.on('listening', () => {
  front.listen(Number(process.argv[2] || process.env.PORT || 0), '127.0.0.1', () => {
    console.log('CouchDB stand-in listening on http://127.0.0.1:' + front.address().port + '/');
  });
});
