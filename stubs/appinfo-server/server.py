# Stand-in for the maker's app-info service: answers from a catalog file (Python 3 stdlib only).
#
# URL scheme (all GET, JSON answers are UTF-8):
#   /apps/<packageName>   one app: {"packageName", "name", "description", "iconUrl", "category",
#                         "latestVersion", and where the catalog has them "interstitialIntervalSec"
#                         and "message"}; 404 when the package is not in the catalog
#   /apps                 the app list: a JSON array of such objects
#   /apps?category=<c>    the app list of one category
#   /icons/<file>         an icon file (PNG) from the icons folder beside the catalog
# iconUrl is absolute, built from the Host header of the request.
#
# Start: python3 stubs/appinfo-server/server.py [--port N] [--host H] [--catalog PATH]
# Defaults: port $APPINFO_PORT or 8765, host 127.0.0.1, catalog $APPINFO_CATALOG or catalog.json
# beside this file. The app reads the address from R.string.app_info_server_url.
import argparse
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit


def make_handler(catalog_path):
    with open(catalog_path, encoding="utf-8") as f:
        apps = json.load(f)["apps"]
    icons_dir = os.path.join(os.path.dirname(os.path.abspath(catalog_path)), "icons")

    class Handler(BaseHTTPRequestHandler):
        def log_message(self, fmt, *args):
            pass

        def send(self, status, body, content_type="application/json; charset=utf-8"):
            self.send_response(status)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def send_json(self, status, value):
            self.send(status, json.dumps(value).encode("utf-8"))

        def public(self, app):
            out = {k: v for k, v in app.items() if k != "icon"}
            out["iconUrl"] = "http://%s/icons/%s" % (self.headers.get("Host", ""), app["icon"])
            return out

        def do_GET(self):
            url = urlsplit(self.path)
            parts = [unquote(p) for p in url.path.split("/") if p]
            if parts == ["apps"]:
                category = parse_qs(url.query).get("category", [None])[0]
                self.send_json(200, [self.public(a) for a in apps
                                     if category is None or a.get("category") == category])
            elif len(parts) == 2 and parts[0] == "apps":
                found = [a for a in apps if a["packageName"] == parts[1]]
                if found:
                    self.send_json(200, self.public(found[0]))
                else:
                    self.send_json(404, {"error": "unknown package"})
            elif len(parts) == 2 and parts[0] == "icons" and parts[1] in os.listdir(icons_dir):
                with open(os.path.join(icons_dir, parts[1]), "rb") as f:
                    self.send(200, f.read(), "image/png")
            else:
                self.send_json(404, {"error": "not found"})

    return Handler


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in app-info service")
    parser.add_argument("--port", type=int, default=int(os.environ.get("APPINFO_PORT", "8765")))
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--catalog", default=os.environ.get("APPINFO_CATALOG", os.path.join(here, "catalog.json")))
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), make_handler(args.catalog))
    print("app-info server on http://%s:%d" % (args.host, server.server_port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    return 0


if __name__ == "__main__":
    sys.exit(main())
