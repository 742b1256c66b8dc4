#!/usr/bin/env python3
"""Stand-in for the game's ranking server (the real one is not rebuilt here).

Keeps the records posted to /ranking in memory, adding regist_time (UTC, ISO-8601), and answers
GET /ranking with {"recordList": [...]}, best margin ("gap") first.
Usage: python3 stubs/ranking_server.py [port]   (default 18090, on 127.0.0.1)
"""
import json
import sys
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

records = []


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path != '/ranking':
            return self.reply(404, {'error': 'not found'})
        ranked = sorted(records, key=lambda r: int(r['gap']), reverse=True)
        self.reply(200, {'recordList': ranked})

    def do_POST(self):
        if self.path != '/ranking':
            return self.reply(404, {'error': 'not found'})
        try:
            record = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))))
            int(record['gap'])
        except (ValueError, KeyError, TypeError):
            return self.reply(400, {'error': 'bad record'})
        record['regist_time'] = datetime.now(timezone.utc).strftime('%Y-%m-%dT%H:%M:%SZ')
        records.append(record)
        self.reply(200, {'result': 'ok'})


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18090
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('ranking server on 127.0.0.1:%d' % port, flush=True)
    server.serve_forever()
