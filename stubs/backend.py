#!/usr/bin/env python3
# Stand-in for the app's backend (the real one can't be had here): accounts and
# memberships kept in memory; started by start.sh and by the tests.
import json
import secrets
import signal
import sys
import threading
import uuid
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

MEMBERSHIP_SKUS = {"membership_six_months", "membership_monthly_trial_7d",
                   "membership_yearly_25", "membership_yearly_50", "membership_yearly"}
SETTING_KEYS = ("email-opt-in", "monthly-newsletter", "privacy-and-terms", "recommendations")

lock = threading.Lock()
accounts = {}          # userId -> account dict
purchase_tokens = {}   # purchase token -> True when it grants membership


class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def text_field(body, key, required=True):
    value = body.get(key)
    if value is None and not required:
        return None
    if not isinstance(value, str) or not value:
        raise HttpError(400, key + " is required")
    return value


def find_account(key, value):
    value = value.lower()
    return next((a for a in accounts.values() if a[key].lower() == value), None)


def check_email(body):
    return {"isValid": find_account("email", text_field(body, "email")) is None}


def check_name(body):
    return {"isValid": find_account("username", text_field(body, "name")) is None}


def register(body):
    username, email = text_field(body, "username"), text_field(body, "email")
    password = text_field(body, "password")
    if find_account("email", email):
        raise HttpError(409, "email taken")
    if find_account("username", username):
        raise HttpError(400, "username taken")
    user_id = str(uuid.uuid4())
    accounts[user_id] = {
        "userId": user_id, "username": username, "email": email, "password": password,
        "name": body.get("name"), "imageUrl": body.get("imageUrl"),
        "gender": body.get("gender"), "birthDate": body.get("birthDate"),
        "settings": {key: False for key in SETTING_KEYS},
        "authToken": None, "authTokenExpiry": None, "resetRequests": 0,
    }
    return {"userId": user_id}


def login(body):
    login_name, password = body.get("username"), body.get("password")
    account = None
    if isinstance(login_name, str) and login_name:
        account = find_account("email", login_name) or find_account("username", login_name)
    if account is None or account["password"] != password:
        raise HttpError(401, "not authorized")
    expiry = datetime.now(timezone.utc) + timedelta(days=30)
    account["authToken"] = secrets.token_hex(16)
    account["authTokenExpiry"] = expiry.isoformat(timespec="milliseconds")
    return {
        "gameCenterUserId": account["userId"],
        "authToken": account["authToken"],
        "authTokenExpiry": account["authTokenExpiry"],
        "birthDate": account["birthDate"], "countryCode": None,
        "gender": account["gender"], "imageUrl": account["imageUrl"],
        "name": account["name"], "username": account["username"],
        "settingsList": [{"key": k, "value": v} for k, v in account["settings"].items()],
    }


def request_password_reset(body):
    account = find_account("email", text_field(body, "email"))
    if account:
        account["resetRequests"] += 1
    return {"ResetUserPasswordCompleted": account is not None}


def register_purchases(body):
    purchases = body.get("purchases")
    if not isinstance(purchases, list):
        raise HttpError(400, "purchases must be a list")
    is_member = False
    for purchase in purchases:
        if not isinstance(purchase, dict):
            raise HttpError(400, "each purchase must be an object")
        token = purchase.get("token")
        if not isinstance(token, str) or not token:
            continue
        grants = purchase.get("productType") == "subs" and purchase.get("sku") in MEMBERSHIP_SKUS
        purchase_tokens[token] = purchase_tokens.get(token, False) or grants
        is_member = is_member or purchase_tokens[token]
    return {"isMember": is_member}


ROUTES = {
    "api/checkemail": check_email, "api/checkname": check_name,
    "register/basic": register, "login/basic": login,
    "api/requestpasswordreset": request_password_reset,
    "api/registerpurchases": register_purchases,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            route = ROUTES.get(self.path.split("?", 1)[0].strip("/"))
            if route is None:
                raise HttpError(404, "unknown path " + self.path)
            length = int(self.headers.get("Content-Length") or 0)
            try:
                body = json.loads(self.rfile.read(length) or b"null")
            except ValueError:
                body = None
            if not isinstance(body, dict):
                raise HttpError(400, "body must be a JSON object")
            with lock:
                status, answer = 200, route(body)
        except HttpError as e:
            status, answer = e.status, {"error": e.message}
        data = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("listening on", server.server_address[1], flush=True)
    for sig in (signal.SIGTERM, signal.SIGINT):  # SIGINT too: it may arrive ignored
        signal.signal(sig, lambda *_: sys.exit(0))
    try:
        server.serve_forever()
    except SystemExit:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
