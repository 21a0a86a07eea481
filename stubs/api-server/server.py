# Stand-in for SafeCab's API server api.example (its PHP API can't be had here): answers the app's
# form posts on http (port 80) and https (port 443), keeps what they carry in memory, and prints
# each request (with its scheme) and what it kept.
# Usage: python3 server.py CERT.pem KEY.pem
import json
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

users = {}     # e-mail -> user: {id, name, dob, mobile}
contacts = {}  # user id -> [{type, detail}]
devices = {}   # user id -> {auth_type, app_version, device, os, app_id}
lock = threading.Lock()


def user_login(o):
    email = o["email"]
    user = users.get(email)
    status = "updated" if user else "created"
    if not user:
        user = users[email] = {"id": str(len(users) + 1)}
    user.update(name=o["name"], dob=o["dob"], mobile=o["mobile"])
    return {"message": "OK", "status": status, "id": user["id"]}, {email: user}


def user_contacts(o):
    kept = contacts[str(o["user_id"])] = [{"type": c["type"], "detail": c["detail"]} for c in o["contacts"]]
    return {"message": "OK"}, {str(o["user_id"]): kept}


def user_update(o):
    keys = ("auth_type", "app_version", "device", "os", "app_id")
    kept = devices[str(o["user_id"])] = {k: o[k] for k in keys}
    return {"message": "OK"}, {str(o["user_id"]): kept}


ROUTES = {"/API/user_login.php": user_login, "/API/user_contacts.php": user_contacts,
          "/API/user_update.php": user_update}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(self.path)
        if route is None:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        data = parse_qs(body).get("data", [""])[0]
        try:
            with lock:
                answer, kept = route(json.loads(data)[0])
        except (ValueError, KeyError, IndexError, TypeError) as e:
            answer, kept = {"message": "bad data: %r" % e}, None
        scheme = "https" if isinstance(self.connection, ssl.SSLSocket) else "http"
        print("%s://api.example%s data=%s -> %s kept=%s" % (scheme, self.path, data, json.dumps(answer), json.dumps(kept)),
              flush=True)
        out = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def log_message(self, *args):
        pass


def serve(port, context=None):
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    if context:
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()


if __name__ == "__main__":
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(sys.argv[1], sys.argv[2])
    serve(80)
    serve(443, tls)
    print("api.example stand-in ready on ports 80 and 443", flush=True)
    threading.Event().wait()
