#!/usr/bin/env python3
"""Stand-in for the Six app's backend API -- NOT the real server.

A small local replacement used for development and tests: it answers the app's
`POST /app/api?command=...` calls from the seed data in data.json (same folder),
keeps registrations, follows and activity applications in memory while it runs,
prints the SMS verify codes to stdout (it stands in for the SMS gateway too),
and serves placeholder PNG images at /img/<name>.

    python3 api_server.py [--port 8080] [--host 127.0.0.1]

Answers: {"result":true,"content":X} or {"result":false,"code":N}.
Codes: 1001 no such user, 1002 parameter error, 1003 other error, 1004 no data,
1005 account exists, 1007 wrong tel or password, 1008 already followed,
1010 activity already applied.
"""
import argparse, base64, binascii, hashlib, json, os, random, re
import struct, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
LISTS = {"Project": "projects", "Coupon": "coupons", "Opinion": "opinions",
         "User": "users", "Active": "actives"}
PROVINCES = DATA["regions"]
CITIES = {c["code"]: c for p in PROVINCES for c in p["cities"]}
AREAS = {a["code"]: (a, c, p) for p in PROVINCES for c in p["cities"] for a in c["areas"]}
SEED_IMAGES = set(re.findall(r'(?:img/|\{img\}/)([\w.-]+)', json.dumps(DATA)))
UPLOADS = {}                 # image name -> (bytes, content type)
FOLLOWS, APPLIES = set(), set()
LOCK = threading.Lock()


class ApiError(Exception):
    def __init__(self, code):
        self.code = code


def city(node, area=False):
    return {"code": node["code"], "name": node["name"], "area": area}


def placeholder_png(name, w=64, h=48):
    rgb = hashlib.md5(name.encode()).digest()[:3]
    raw = b"".join(b"\x00" + rgb * w for _ in range(h))
    def chunk(kind, body):
        return (struct.pack(">I", len(body)) + kind + body
                + struct.pack(">I", zlib.crc32(kind + body) & 0xffffffff))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def public(row, base):
    """A copy of a row for answers: absolute image URLs, never a password."""
    out = {k: v for k, v in row.items() if k != "password"}
    for k in ("url", "avatar"):
        if isinstance(out.get(k), str) and out[k].startswith("img/"):
            out[k] = base + "/" + out[k]
    if isinstance(out.get("content"), str):
        out["content"] = out["content"].replace("{img}", base + "/img")
    return out


def need(p, *names):
    vals = [p.get(n, "").strip() for n in names]
    if not all(vals):
        raise ApiError(1002)
    return vals if len(vals) > 1 else vals[0]


def to_int(v, code=1002):
    try:
        return int(v)
    except (TypeError, ValueError):
        raise ApiError(code)


def find_user(uid):
    return next((u for u in DATA["users"] if u["id"] == uid), None)


def do_list(p, base):
    o = p.get("o", "")
    if o == "Category":
        return [{"name": n} for n in DATA["categories"]]
    if o not in LISTS:
        raise ApiError(1003)
    rows = DATA[LISTS[o]]
    cats = [c for c in p.get("category", "").split(",") if c.strip()]
    if cats:
        rows = [r for r in rows if r.get("category") in cats]
    for field in ("areaCode", "cityCode", "provinceCode"):   # most specific code given
        code = p.get(field, "").strip()
        if code:
            rows = [r for r in rows if r.get(field) == code]
            break
    key = p.get("key", "").strip()
    if o == "User" and key:
        rows = [r for r in rows if any(key in r.get(f, "") for f in ("name", "company", "job", "jobs"))]
    rows = sorted(rows, key=lambda r: r["id"])
    if p.get("page", "").strip():
        page = to_int(p["page"])
        size = to_int(p.get("pageSize") or 12)
        size = size if size > 0 else 12
        rows = rows[(page - 1) * size: page * size] if page > 0 else []
    if not rows:
        raise ApiError(1004)
    return [public(r, base) for r in rows]


def do_verify(p, base):
    tel = need(p, "tel")
    if any(u["tel"] == tel for u in DATA["users"]):
        raise ApiError(1005)
    code = "%06d" % random.randint(0, 999999)
    print("verify code for %s: %s" % (tel, code), flush=True)
    return code


def do_register(p, base):
    fields = ("avatar", "tel", "password", "telStatus", "name", "company", "job", "category",
              "provinceCode", "cityCode", "areaCode", "level")
    v = dict(zip(fields, need(p, *fields)))
    try:
        img = base64.b64decode(re.sub(r"\s", "", v["avatar"]))
    except (binascii.Error, ValueError):
        raise ApiError(1002)
    jpeg = img[:2] == b"\xff\xd8"
    area = AREAS.get(v["areaCode"])
    with LOCK:
        if any(u["tel"] == v["tel"] for u in DATA["users"]):
            raise ApiError(1005)
        uid = max(u["id"] for u in DATA["users"]) + 1
        name = "avatar_%d.%s" % (uid, "jpg" if jpeg else "png")
        UPLOADS[name] = (img, "image/jpeg" if jpeg else "image/png")
        DATA["users"].append({
            "id": uid, "username": "u%d" % uid, "tel": v["tel"], "password": v["password"],
            "level": to_int(v["level"]), "name": v["name"], "company": v["company"],
            "job": v["job"], "jobs": v["company"] + " " + v["job"], "category": v["category"],
            "telStatus": to_int(v["telStatus"]), "summary": "", "area": area[0]["name"] if area else "",
            "provinceCode": v["provinceCode"], "cityCode": v["cityCode"], "areaCode": v["areaCode"],
            "avatar": "img/" + name, "registrationId": p.get("registrationId", "")})
    return str(uid)


def do_login(p, base):
    tel, pw = p.get("tel", "").strip(), p.get("password", "")
    u = next((u for u in DATA["users"] if u["tel"] == tel and u["password"] == pw), None)
    if not tel or u is None:
        raise ApiError(1007)
    return public(u, base)


def do_detail(p, base):
    u = find_user(to_int(need(p, "id"), 1001))
    if u is None:
        raise ApiError(1001)
    return public(u, base)


def remember(store, p, a, b, code):
    pair = tuple(need(p, a, b))
    with LOCK:
        if pair in store:
            raise ApiError(code)
        store.add(pair)
    return "ok"


def do_change_region(p, base):
    u = find_user(to_int(need(p, "userId"), 1001))
    if u is None:
        raise ApiError(1001)
    if u.get("level") == 1:
        return {"type": 1, "provinceAndCityList": [
            {"province": city(pr), "citys": [city(c) for c in pr["cities"]]} for pr in PROVINCES]}
    c = CITIES.get(u.get("cityCode"))
    if c is None:
        raise ApiError(1004)
    return {"type": 2, "cityAndAreaList": [
        {"city": city(c), "areas": [city(a, True) for a in c["areas"]]}]}


def do_list_region(p, base):
    o = p.get("o", "")
    if o == "Province":
        rows = [city(pr) for pr in PROVINCES]
    elif o == "City":
        pr = next((x for x in PROVINCES if x["code"] == need(p, "province")), None)
        rows = [city(c) for c in pr["cities"]] if pr else []
    elif o == "Area":
        c = CITIES.get(need(p, "city"))
        rows = [city(a, True) for a in c["areas"]] if c else []
    else:
        raise ApiError(1003)
    if not rows:
        raise ApiError(1004)
    return rows


COMMANDS = {
    "List": do_list, "Verify": do_verify, "Register": do_register, "Login": do_login,
    "Detail": do_detail, "ChangeRegion": do_change_region, "ListRegion": do_list_region,
    "AddFollow": lambda p, b: remember(FOLLOWS, p, "userId", "followId", 1008),
    "AddUserActive": lambda p, b: remember(APPLIES, p, "userId", "activeId", 1010),
}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def api(self, query, body):
        p = {}
        for text in (query, body.decode("utf-8", "replace")):   # the body wins
            p.update({k: v[-1] for k, v in parse_qs(text, keep_blank_values=True).items()})
        base = "http://" + (self.headers.get("Host") or "%s:%d" % self.server.server_address[:2])
        try:
            fn = COMMANDS.get(p.get("command", ""))
            if fn is None:
                raise ApiError(1003)
            answer = {"result": True, "content": fn(p, base)}
        except ApiError as e:
            answer = {"result": False, "code": e.code}
        except Exception as e:  # a bug in the stand-in: answer "other error"
            print("error:", repr(e), flush=True)
            answer = {"result": False, "code": 1003}
        self.send(200, json.dumps(answer, ensure_ascii=False).encode("utf-8"),
                  "application/json; charset=utf-8")

    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if url.path.rstrip("/") == "/app/api":
            self.api(url.query, body)
        else:
            self.send(404, b"not found", "text/plain")

    def do_GET(self):
        url = urlsplit(self.path)
        name = url.path[5:] if url.path.startswith("/img/") else None
        if name in UPLOADS:
            self.send(200, *UPLOADS[name])
        elif name in SEED_IMAGES:
            self.send(200, placeholder_png(name), "image/png")
        else:
            self.send(404, b"not found", "text/plain")


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the Six app's backend API")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8080)
    args = ap.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("serving on http://%s:%d/app/api" % (args.host, args.port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
