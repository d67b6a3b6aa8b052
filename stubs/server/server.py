#!/usr/bin/env python3
"""Stand-in for the app's server: serves its JSON API on localhost (port 8042 unless --port says
otherwise), keeping users, tokens, masks and filters in memory and the air-quality locations in
locations.json beside this file.

  POST auth/register/?app_key=K      {"username", "password"} -> {"auth_token"}
  GET  loc/air/near/?lat=&lon=       the nearest location
  GET  loc/air/?search=TEXT          {"count", "results"}: cities containing TEXT
  GET  mask/me/, PUT mask/me/        {"airlocation", "masks"}; PUT takes {"airlocation": id}
  POST mask/<id>/filter/             the mask with a new filter
Every call but register needs ?auth_token=; an unknown token gets 401.
"""
import argparse
import itertools
import json
import math
import os
import re
import secrets
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "locations.json"), encoding="utf-8") as f:
    LOCATIONS = {location["id"]: location for location in json.load(f)}

lock = threading.Lock()
users = {}      # username -> {"password", "token", "airlocation", "masks": [mask id]}
tokens = {}     # token -> username
masks = {}      # mask id -> {"id", "type", "current_filter"}
ids = itertools.count(1)


class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def location_result(location):
    return {key: location[key] for key in
            ("id", "en", "zh", "short_name", "temperature", "weather", "aqi", "aqi_recent")}


def new_filter(effectiveness, status):
    return {"id": next(ids), "effectiveness": effectiveness, "status": status}


def register(query, body):
    if not query.get("app_key"):
        raise HttpError(400, "app_key is required")
    username, password = body.get("username"), body.get("password")
    if not username or not password:
        raise HttpError(400, "username and password are required")
    user = users.get(username)
    if user is None:
        mask = {"id": next(ids), "type": "standard", "current_filter": new_filter(35, "used")}
        masks[mask["id"]] = mask
        user = users[username] = {"password": password, "token": secrets.token_hex(20),
                                  "airlocation": None, "masks": [mask["id"]]}
        tokens[user["token"]] = username
    elif user["password"] != password:
        raise HttpError(400, "wrong password")
    return {"auth_token": user["token"]}


def distance(location, lat, lon):
    """Great-circle distance in radians."""
    p1, p2 = math.radians(lat), math.radians(location["lat"])
    dp, dl = p2 - p1, math.radians(location["lon"] - lon)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * math.asin(math.sqrt(a))


def near(query):
    try:
        lat, lon = float(query["lat"]), float(query["lon"])
    except (KeyError, ValueError):
        raise HttpError(400, "lat and lon must be numbers")
    return location_result(min(LOCATIONS.values(), key=lambda location: distance(location, lat, lon)))


def search(query):
    text = query.get("search", "").lower()
    results = [location_result(location) for location in LOCATIONS.values()
               if text in location["en"]["city"].lower() or text in location["zh"]["city"].lower()]
    return {"count": len(results), "results": results}


def mask_result(user):
    location = LOCATIONS.get(user["airlocation"])
    return {"airlocation": location_result(location) if location else None,
            "masks": [masks[mask_id] for mask_id in user["masks"]]}


def set_location(user, body):
    try:
        location_id = int(body.get("airlocation"))
    except (TypeError, ValueError):
        location_id = None
    if location_id not in LOCATIONS:
        raise HttpError(400, "unknown airlocation")
    user["airlocation"] = location_id
    return mask_result(user)


def replace_filter(user, mask_id):
    if mask_id not in user["masks"]:
        raise HttpError(404, "no such mask")
    masks[mask_id]["current_filter"] = new_filter(100, "new")
    return masks[mask_id]


def route(method, path, query, body):
    if (method, path) == ("POST", "/auth/register/"):
        return register(query, body)
    username = tokens.get(query.get("auth_token"))
    if username is None:
        raise HttpError(401, "unknown auth_token")
    user = users[username]
    filter_path = re.fullmatch(r"/mask/(\d+)/filter/", path)
    if (method, path) == ("GET", "/loc/air/near/"):
        return near(query)
    if (method, path) == ("GET", "/loc/air/"):
        return search(query)
    if (method, path) == ("GET", "/mask/me/"):
        return mask_result(user)
    if (method, path) == ("PUT", "/mask/me/"):
        return set_location(user, body)
    if method == "POST" and filter_path:
        return replace_filter(user, int(filter_path.group(1)))
    raise HttpError(404, "not found")


class Handler(BaseHTTPRequestHandler):
    def handle_request(self):
        url = urlparse(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        try:
            raw = self.rfile.read(length) if length else b""
            try:
                body = json.loads(raw) if raw.strip() else {}
            except ValueError:
                raise HttpError(400, "body is not JSON")
            if not isinstance(body, dict):
                raise HttpError(400, "body is not a JSON object")
            with lock:
                status, answer = 200, route(self.command, url.path, query, body)
        except HttpError as error:
            status, answer = error.status, {"detail": str(error)}
        data = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = handle_request


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8042)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"stand-in server on http://localhost:{port}/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
