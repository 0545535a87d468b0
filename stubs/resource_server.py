#!/usr/bin/env python3
"""Stand-in for the resource server, for trying the library on this machine.

GET /api/{resources|icons|localizedImage|branches|banners}/{project}?version=N answers with
{"okPayload": {"version": "...", "map": {"hy": [...], "en": [...], "ru": [...]}}}: the items of
DATA/{project}/{route}.json whose "version" is above N, and the newest version that file holds.
A data file lists each language's items, each with its own "version". Anything else gets 404.

    python3 stubs/resource_server.py --port 8080 --data stubs/data
"""
import argparse
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

ROUTES = {"resources", "icons", "localizedImage", "branches", "banners"}
LANGUAGES = ("hy", "en", "ru")


def answer(data_dir, route, project, since):
    path = os.path.join(data_dir, project, route + ".json")
    if route not in ROUTES or os.sep in project or not os.path.isfile(path):
        return None
    with open(path, encoding="utf-8") as f:
        items = json.load(f)
    newest = max([item["version"] for lang in LANGUAGES for item in items.get(lang, [])], default=0)
    changed = {lang: [{k: v for k, v in item.items() if k != "version"}
                      for item in items.get(lang, []) if item["version"] > since]
               for lang in LANGUAGES}
    return {"okPayload": {"version": str(newest), "map": changed}}


def handler(data_dir):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            parts = url.path.strip("/").split("/")
            try:
                since = int(parse_qs(url.query).get("version", ["0"])[0])
            except ValueError:
                since = 0
            body = answer(data_dir, parts[1], parts[2], since) if len(parts) == 3 and parts[0] == "api" else None
            payload = json.dumps(body if body is not None else {"error": "not found"}).encode("utf-8")
            self.send_response(200 if body is not None else 404)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(payload)))
            self.end_headers()
            self.wfile.write(payload)

    return Handler


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data"))
    args = parser.parse_args()
    print(f"resource server stand-in on http://127.0.0.1:{args.port}, data in {args.data}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", args.port), handler(args.data)).serve_forever()
