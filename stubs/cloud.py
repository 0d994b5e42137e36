#!/usr/bin/env python3
"""STAND-IN for the app's cloud API (every https://*.example/dev/... URL in the app).

A small HTTPS server on port 443 that really stores each user's environments, scenes and
schedules (in memory, seeded from home.json), serves each home's objects from home.json and the IR
code tables from ir_codes.json. Requests are routed by host and path, as the app sends them; an
unknown route, or a scene, schedule or environment that isn't there, gets an error status.

Usage: python3 stubs/cloud.py [port]   (certificate and key in stubs/tls/, made by stubs/start.sh)
"""
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "home.json"), encoding="utf-8") as f:
    HOME = json.load(f)
with open(os.path.join(HERE, "ir_codes.json"), encoding="utf-8") as f:
    IR_CODES = json.load(f)
OBJECTS = HOME["objects"]            # identity -> the home's lights and controls
PLACES = HOME["environments"]        # identity -> environment -> {"scenarios": [], "schedules": []}
LOCK = threading.Lock()


class NotFound(Exception):
    pass


def place(identity, environment):
    try:
        return PLACES[identity][environment]
    except KeyError:
        raise NotFound("no environment %r for %r" % (environment, identity))


def index_of(items, key, value):
    for i, item in enumerate(items):
        if item.get(key) == value:
            return i
    raise NotFound("no %s %r" % (key, value))


def get_user(q, _):
    stored = place(q["identity"], q["environment"])
    return {"objects": OBJECTS.get(q["identity"], []),
            "scenarios": stored["scenarios"], "schedules": stored["schedules"]}


def get_environments(q, _):
    return {"environments": [{"evironment_name": name} for name in PLACES.get(q["identity"], {})]}


def create_environment(_, body):
    data = body["data"]
    PLACES.setdefault(data["identity_id"], {}).setdefault(
        data["environment_name"], {"scenarios": [], "schedules": []})
    return {"message": "environment created"}


def get_ir_codes(q, _):
    try:
        return IR_CODES[q["brand"]][q["device"]][q["subdevice"]]
    except KeyError:
        raise NotFound("no IR codes for %s" % q)


def scenarios(body):
    return place(body["identity_id"], body["environment_name"])["scenarios"]


def schedules(body):
    return place(body["identity_id"], body["environment_name"])["schedules"]


def create_scenario(_, body):
    scenarios(body).append({"scenario_name": body["scenario_name"], "actions": []})
    return {"message": "scenario created"}


def update_scenario(_, body):
    stored = scenarios(body)
    update = body["scenario_update"]
    stored[index_of(stored, "scenario_name", body["scenario_name"])] = {
        "scenario_name": update["scenario_name"], "actions": update["actions"]}
    return {"message": "scenario updated"}


def delete_scenario(_, body):
    stored = scenarios(body)
    del stored[index_of(stored, "scenario_name", body["scenario_name"])]
    return {"message": "scenario deleted"}


def create_schedules(_, body):
    schedules(body).extend(body["schedule_infos"])
    return {"message": "schedule created"}


def update_schedule(_, body):
    stored = schedules(body)
    stored[index_of(stored, "schedule_id", body["schedule_id"])][body["attribute_name"]] = body["new_value"]
    return {"message": "schedule updated"}


def update_schedule_full(_, body):
    stored = schedules(body)
    update = body["schedule_update"]
    stored[index_of(stored, "schedule_id", update["schedule_id"])] = update
    return {"message": "schedule updated"}


def delete_schedule(_, body):
    stored = schedules(body)
    del stored[index_of(stored, "schedule_id", body["schedule_id"])]
    return {"message": "schedule deleted"}


ROUTES = {
    ("GET", "api.example/dev/user"): get_user,
    ("GET", "api.myplaces.example/dev/user/environments2"): get_environments,
    ("POST", "api.myplaces.example/dev/user/environments2"): create_environment,
    ("GET", "ir-codes.example/dev/ir/codes"): get_ir_codes,
    ("POST", "scenes-api.example/dev/user/scenarios/create"): create_scenario,
    ("POST", "scenes-api.example/dev/user/scenarios/update2"): update_scenario,
    ("POST", "api.scenes.example/dev/user/scenarios/delete"): delete_scenario,
    ("POST", "tock-api.example/dev/user/schedules/create2"): create_schedules,
    ("POST", "schedules-api.example/dev/user/schedules/update"): update_schedule,
    ("POST", "api.example/dev/user/schedules/updatefull"): update_schedule_full,
    ("POST", "schedules-api.example/dev/user/schedules/delete"): delete_schedule,
}


class Handler(BaseHTTPRequestHandler):

    def handle_request(self, method):
        url = urlparse(self.path)
        host = (self.headers.get("Host") or "").split(":")[0]
        route = ROUTES.get((method, host + url.path))
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        try:
            if route is None:
                raise NotFound("no route %s %s%s" % (method, host, url.path))
            length = int(self.headers.get("Content-Length") or 0)
            body = json.loads(self.rfile.read(length) or b"{}") if method == "POST" else None
            with LOCK:
                status, answer = 200, route(query, body)
        except NotFound as e:
            status, answer = 404, {"message": str(e)}
        except (KeyError, TypeError, ValueError) as e:
            status, answer = 400, {"message": "bad request: %r" % e}
        data = json.dumps(answer).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 443
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "tls", "cert.pem"), os.path.join(HERE, "tls", "key.pem"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("cloud API replacement on https://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
