#!/usr/bin/env python3
# Stand-in server (test double, not a product part). It stands in for every remote service the app
# calls, which cannot be reached here:
#   - the app's own mobile API (login, zip codes, alert counts, regional and local alerts,
#     livecasts, Ask a Met list and post, traffic cameras, observation markers, certified snowfall
#     dates, reports and PDFs, and the images those name),
#   - the batch forecast/observation service (client_id/client_secret, `requests=` sub-requests),
#   - the signed radar tile service (product instances, TMS tiles, WMS frames),
#   - the epsg.io coordinate transform service (reached as an HTTP proxy request by host).
# Python 3 standard library only; one process on 127.0.0.1; all data in data.json beside this file.
# Usage: python3 server.py PORT

import base64
import datetime as dt
import email.parser
import email.policy
import hashlib
import hmac
import json
import math
import os
import re
import signal
import struct
import sys
import threading
import traceback
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit
from zoneinfo import ZoneInfo

DATA_PATH = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
with open(DATA_PATH, encoding="utf-8") as _f:
    DATA = json.load(_f)

USERS_BY_ID = {u["userid"]: u for u in DATA["users"]}
ZIPS = DATA["zipcodes"]
EARTH_R = 6378137.0
UTC = dt.timezone.utc

# Questions posted while the server runs (kept in memory).
POSTED_QUESTIONS = []
POSTED_LOCK = threading.Lock()


class HttpError(Exception):
    """An error reply: HTTP status and the JSON body to send."""

    def __init__(self, status, body):
        super().__init__(status)
        self.status = status
        self.body = body


def app_error(status, message):
    return HttpError(status, {"status": "error", "message": message})


# ---------------------------------------------------------------------------------------------
# Small helpers

def now_utc():
    return dt.datetime.now(UTC)


def hash01(*parts):
    """A stable number in [0, 1) from the given parts."""
    digest = hashlib.sha256("|".join(str(p) for p in parts).encode()).digest()
    return int.from_bytes(digest[:8], "big") / 2.0 ** 64


def smooth_noise(key, value, step):
    """Noise in [0, 1) that changes smoothly with value (knots every step units)."""
    k = math.floor(value / step)
    frac = value / step - k
    a, b = hash01(key, k), hash01(key, k + 1)
    w = frac * frac * (3 - 2 * frac)
    return a + (b - a) * w


def iso_offset(t):
    """2026-12-17T10:00:00-05:00"""
    return t.isoformat(timespec="seconds")


def iso_z(t):
    """2026-12-17T10:00:00Z"""
    return t.astimezone(UTC).strftime("%Y-%m-%dT%H:%M:%SZ")


def parse_iso_z(text):
    try:
        return dt.datetime.strptime(text, "%Y-%m-%dT%H:%M:%SZ").replace(tzinfo=UTC)
    except (TypeError, ValueError):
        return None


def first_param(params, name):
    values = params.get(name)
    return values[0] if values else None


def float_param(params, name):
    value = first_param(params, name)
    if value is None or value == "":
        raise app_error(400, "Missing parameter: " + name)
    try:
        number = float(value)
    except ValueError:
        raise app_error(400, "Parameter %s is not a number" % name)
    if not math.isfinite(number):
        raise app_error(400, "Parameter %s is not a number" % name)
    return number


def distance_km(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * 6371.0 * math.asin(math.sqrt(a))


COMPASS = ["N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"]
COMPASS_WORDS = {"N": "North", "NNE": "NNE", "NE": "Northeast", "ENE": "ENE", "E": "East", "ESE": "ESE",
                 "SE": "Southeast", "SSE": "SSE", "S": "South", "SSW": "SSW", "SW": "Southwest", "WSW": "WSW",
                 "W": "West", "WNW": "WNW", "NW": "Northwest", "NNW": "NNW"}


def compass(degrees):
    return COMPASS[int((degrees % 360) / 22.5 + 0.5) % 16]


# ---------------------------------------------------------------------------------------------
# PNG and PDF writers

def png_bytes(width, height, rows, alpha):
    """rows: iterable of bytes, each width * (4 if alpha else 3) long."""
    raw = b"".join(b"\x00" + row for row in rows)

    def chunk(kind, payload):
        return (struct.pack(">I", len(payload)) + kind + payload
                + struct.pack(">I", zlib.crc32(kind + payload) & 0xFFFFFFFF))

    header = struct.pack(">IIBBBBB", width, height, 8, 6 if alpha else 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header)
            + chunk(b"IDAT", zlib.compress(raw, 6)) + chunk(b"IEND", b""))


def name_colour(name):
    digest = hashlib.md5(name.encode()).digest()
    return bytes([64 + digest[0] % 160, 64 + digest[1] % 160, 64 + digest[2] % 160])


def picture_png(name, width, height):
    """A picture drawn from its name: a colour from the name, a darker band and a frame."""
    base = name_colour(name)
    dark = bytes(c // 2 for c in base)
    band_top = height // 3 + int(hash01(name, "band") * height / 3)
    plain = base * width
    framed = dark * 4 + base * (width - 8) + dark * 4
    rows = []
    for y in range(height):
        if y < 4 or y >= height - 4 or band_top <= y < band_top + height // 8:
            rows.append(dark * width)
        else:
            rows.append(framed if width > 8 else plain)
    return png_bytes(width, height, rows, alpha=False)


def pdf_escape(text):
    text = text.encode("latin-1", "replace").decode("latin-1")
    return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")


def pdf_bytes(title, lines):
    """A one-page PDF 1.4 with a bold title and lines of Helvetica text."""
    content = ["BT", "/F2 18 Tf", "50 740 Td", "(%s) Tj" % pdf_escape(title), "/F1 12 Tf", "18 TL", "T*", "T*"]
    for line in lines:
        content.append("(%s) Tj" % pdf_escape(line))
        content.append("T*")
    content.append("ET")
    stream = ("\n".join(content) + "\n").encode("latin-1")
    objects = [
        b"<< /Type /Catalog /Pages 2 0 R >>",
        b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] "
        b"/Resources << /Font << /F1 5 0 R /F2 6 0 R >> >> /Contents 4 0 R >>",
        b"<< /Length " + str(len(stream)).encode() + b" >>\nstream\n" + stream + b"endstream",
        b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>",
        b"<< /Title (" + pdf_escape(title).encode("latin-1") + b") /Producer (stand-in server) >>",
    ]
    out = bytearray(b"%PDF-1.4\n%\xe2\xe3\xcf\xd3\n")
    offsets = []
    for number, body in enumerate(objects, start=1):
        offsets.append(len(out))
        out += b"%d 0 obj\n" % number + body + b"\nendobj\n"
    xref_at = len(out)
    out += b"xref\n0 %d\n" % (len(objects) + 1)
    out += b"0000000000 65535 f \n"
    for offset in offsets:
        out += b"%010d 00000 n \n" % offset
    out += b"trailer\n<< /Size %d /Root 1 0 R /Info %d 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (
        len(objects) + 1, len(objects), xref_at)
    return bytes(out)


# ---------------------------------------------------------------------------------------------
# Weather model: every value is computed from the place and the time.

ICON_TEXT = {
    "sunny": "Sunny", "clear": "Clear", "pcloudy": "Partly Cloudy", "mcloudy": "Mostly Cloudy",
    "cloudy": "Cloudy", "fog": "Fog", "rain": "Rain", "showers": "Showers", "tstorms": "Thunderstorms",
    "snow": "Snow", "sleet": "Sleet", "wind": "Windy",
}
ICON_CODED = {
    "sunny": "::CL", "clear": "::CL", "pcloudy": "::SC", "mcloudy": "::BK", "cloudy": "::OV",
    "fog": ":L:F", "rain": ":L:R", "showers": "IS:L:RW", "tstorms": ":L:T", "snow": ":L:S",
    "sleet": ":L:IP", "wind": "::BK",
}


def weather_at(zipcode, t):
    """Conditions for a zip code at a UTC time (a dict of plain numbers and names)."""
    place = ZIPS[zipcode]
    lat, lon = place["latitude"], place["longitude"]
    local = t.astimezone(ZoneInfo(place["timezone"]))
    hours = t.timestamp() / 3600.0
    doy = local.timetuple().tm_yday + local.hour / 24.0
    season = math.cos(2 * math.pi * (doy - 200) / 365.25)
    hour = local.hour + local.minute / 60.0
    diurnal = 9.0 * math.sin(2 * math.pi * (hour - 9) / 24)
    noise = (smooth_noise(zipcode + ":t", hours, 24.0) - 0.5) * 14.0
    temp = 55.0 - 0.9 * (lat - 40.0) + 22.0 * season + diurnal + noise
    wet = 0.45 * smooth_noise(zipcode + ":w", hours, 6.0) + 0.55 * smooth_noise(zipcode + ":s", hours, 48.0)
    wind = 3.0 + 22.0 * smooth_noise(zipcode + ":v", hours, 6.0)
    wind_deg = (360.0 * smooth_noise(zipcode + ":d", hours, 12.0) + 180.0) % 360.0
    humidity = max(20.0, min(100.0, 45.0 + wet * 50.0 - diurnal * 1.5))
    is_day = 7 <= local.hour < 17
    precip = max(0.0, (wet - 0.68) * 0.3)  # inches in this hour
    if wet > 0.68:
        if temp <= 30:
            icon = "snow"
        elif temp <= 34:
            icon = "sleet"
        elif wet > 0.9 and temp > 60:
            icon = "tstorms"
        elif wet > 0.8:
            icon = "rain"
        else:
            icon = "showers"
    elif humidity > 93 and not is_day:
        icon = "fog"
    elif wind > 21:
        icon = "wind"
    elif wet > 0.55:
        icon = "cloudy"
    elif wet > 0.42:
        icon = "mcloudy"
    elif wet > 0.28:
        icon = "pcloudy"
    else:
        icon = "sunny" if is_day else "clear"
    snow = precip * 10.0 if icon == "snow" else 0.0
    ice = precip if icon == "sleet" else 0.0
    dewpoint = temp - (100.0 - humidity) / 2.8
    return {
        "local": local, "temp": temp, "dewpoint": dewpoint, "humidity": humidity, "wind": wind,
        "wind_deg": wind_deg, "pop": max(0, min(100, int(round((wet - 0.35) * 15)) * 10)),
        "precip": precip, "snow": snow, "ice": ice, "icon": icon, "is_day": is_day,
        "sky": int(round(min(100.0, wet * 110.0))),
        "pressure_mb": 1013.0 + 12.0 * (0.5 - wet) + 4.0 * math.sin(hours / 17.0),
    }


def f_to_c(f):
    return (f - 32.0) * 5.0 / 9.0


def wind_chill(temp_f, wind_mph):
    if temp_f > 50 or wind_mph < 3:
        return None
    v = wind_mph ** 0.16
    return 35.74 + 0.6215 * temp_f - 35.75 * v + 0.4275 * temp_f * v


def heat_index(temp_f, humidity):
    if temp_f < 80:
        return None
    t, r = temp_f, humidity
    return (-42.379 + 2.04901523 * t + 10.14333127 * r - 0.22475541 * t * r - 0.00683783 * t * t
            - 0.05481717 * r * r + 0.00122874 * t * t * r + 0.00085282 * t * r * r - 0.00000199 * t * t * r * r)


def feels_like(w):
    chill = wind_chill(w["temp"], w["wind"])
    if chill is not None:
        return chill
    heat = heat_index(w["temp"], w["humidity"])
    return heat if heat is not None else w["temp"]


def period_fields(w, t, max_t, min_t, precip, snow, ice, pop, humidity, wind, interval_icon=None):
    icon = interval_icon or w["icon"]
    feels = feels_like(w)
    return {
        "timestamp": int(t.timestamp()),
        "validTime": iso_offset(w["local"]),
        "dateTimeISO": iso_offset(w["local"]),
        "maxTempF": int(round(max_t)), "maxTempC": int(round(f_to_c(max_t))),
        "minTempF": int(round(min_t)), "minTempC": int(round(f_to_c(min_t))),
        "avgTempF": int(round((max_t + min_t) / 2)), "avgTempC": int(round(f_to_c((max_t + min_t) / 2))),
        "tempF": int(round(w["temp"])), "tempC": int(round(f_to_c(w["temp"]))),
        "pop": pop,
        "precipIN": round(precip, 2), "precipMM": round(precip * 25.4, 1),
        "iceaccumIN": round(ice, 2), "iceaccumMM": round(ice * 25.4, 1),
        "snowIN": round(snow, 1), "snowCM": round(snow * 2.54, 1),
        "humidity": int(round(humidity)), "maxHumidity": int(round(min(100.0, humidity + 8))),
        "minHumidity": int(round(max(0.0, humidity - 12))),
        "dewpointF": int(round(w["dewpoint"])), "dewpointC": int(round(f_to_c(w["dewpoint"]))),
        "feelslikeF": int(round(feels)), "feelslikeC": int(round(f_to_c(feels))),
        "windDir": compass(w["wind_deg"]), "windDirDEG": int(round(w["wind_deg"])) % 360,
        "windSpeedMPH": int(round(wind)), "windSpeedKPH": int(round(wind * 1.609)),
        "windSpeedKTS": int(round(wind * 0.869)), "windGustMPH": int(round(wind * 1.4)),
        "pressureMB": int(round(w["pressure_mb"])), "pressureIN": round(w["pressure_mb"] * 0.02953, 2),
        "sky": w["sky"], "isDay": w["is_day"],
        "weather": ICON_TEXT[icon], "weatherPrimary": ICON_TEXT[icon],
        "weatherPrimaryCoded": ICON_CODED[icon], "cloudsCoded": ICON_CODED[icon].split(":")[-1] or "OV",
        "icon": icon + ".png",
    }


def summary_period(zipcode, start_utc, hours):
    samples = [weather_at(zipcode, start_utc + dt.timedelta(hours=h)) for h in range(hours)]
    temps = [s["temp"] for s in samples]
    precip = sum(s["precip"] for s in samples)
    snow = sum(s["snow"] for s in samples)
    ice = sum(s["ice"] for s in samples)
    wettest = max(samples, key=lambda s: s["precip"])
    middle = samples[min(len(samples) - 1, 6)]
    icon = wettest["icon"] if precip >= 0.1 else middle["icon"]
    return period_fields(
        samples[0], start_utc, max(temps), min(temps), precip, snow, ice,
        max(s["pop"] for s in samples), sum(s["humidity"] for s in samples) / len(samples),
        max(s["wind"] for s in samples), interval_icon=icon)


def forecast_periods(zipcode, params):
    filters = [f for f in (first_param(params, "filter") or "day").split(",") if f]
    limit_text = first_param(params, "limit")
    tz = ZoneInfo(ZIPS[zipcode]["timezone"])
    now = now_utc()
    if "1hr" in filters:
        interval, horizon = "1hr", 24 * 15
        limit = int(limit_text) if limit_text and limit_text.isdigit() else 24
        start = now.replace(minute=0, second=0, microsecond=0)
        periods = []
        for h in range(min(limit, horizon)):
            t = start + dt.timedelta(hours=h)
            w = weather_at(zipcode, t)
            periods.append(period_fields(w, t, w["temp"], w["temp"], w["precip"], w["snow"], w["ice"],
                                         w["pop"], w["humidity"], w["wind"]))
        return interval, periods
    local_today = now.astimezone(tz).date()
    if "daynight" in filters:
        interval, step, horizon = "daynight", 12, 30
        local_start = dt.datetime.combine(local_today, dt.time(7), tz)
        if now.astimezone(tz).hour >= 19:
            local_start += dt.timedelta(hours=12)
    else:
        interval, step, horizon = "day", 24, 15
        local_start = dt.datetime.combine(local_today, dt.time(7), tz)
    limit = int(limit_text) if limit_text and limit_text.isdigit() else 7
    periods = []
    for i in range(min(limit, horizon)):
        start = (local_start + dt.timedelta(hours=step * i)).astimezone(UTC)
        periods.append(summary_period(zipcode, start, step))
    return interval, periods


def place_of(zipcode):
    place = ZIPS[zipcode]
    return {"name": place["city"].lower(), "state": place["stateabbr"].lower(), "country": "us"}


def loc_of(zipcode):
    place = ZIPS[zipcode]
    return {"long": place["longitude"], "lat": place["latitude"]}


def profile_of(zipcode):
    place = ZIPS[zipcode]
    return {"tz": place["timezone"], "elevM": place["elevation_m"], "elevFT": int(round(place["elevation_m"] * 3.28084))}


def observation_response(zipcode):
    t = now_utc()
    t = t.replace(minute=t.minute - t.minute % 5, second=0, microsecond=0)
    w = weather_at(zipcode, t)
    feels = feels_like(w)
    chill = wind_chill(w["temp"], w["wind"])
    heat = heat_index(w["temp"], w["humidity"])
    ob = {
        "timestamp": int(t.timestamp()), "dateTimeISO": iso_offset(w["local"]),
        "tempF": int(round(w["temp"])), "tempC": round(f_to_c(w["temp"]), 1),
        "dewpointF": int(round(w["dewpoint"])), "dewpointC": round(f_to_c(w["dewpoint"]), 1),
        "humidity": int(round(w["humidity"])),
        "pressureMB": int(round(w["pressure_mb"])), "pressureIN": round(w["pressure_mb"] * 0.02953, 2),
        "windKTS": int(round(w["wind"] * 0.869)), "windKPH": int(round(w["wind"] * 1.609)),
        "windMPH": int(round(w["wind"])), "windSpeedKTS": int(round(w["wind"] * 0.869)),
        "windSpeedKPH": int(round(w["wind"] * 1.609)), "windSpeedMPH": int(round(w["wind"])),
        "windDirDEG": int(round(w["wind_deg"])) % 360, "windDir": compass(w["wind_deg"]),
        "windGustMPH": int(round(w["wind"] * 1.4)), "windGustKPH": int(round(w["wind"] * 2.25)),
        "visibilityMI": 10 if w["precip"] == 0 else 2, "visibilityKM": 16.09 if w["precip"] == 0 else 3.22,
        "weather": ICON_TEXT[w["icon"]], "weatherShort": ICON_TEXT[w["icon"]],
        "weatherPrimary": ICON_TEXT[w["icon"]], "weatherCoded": ICON_CODED[w["icon"]],
        "weatherPrimaryCoded": ICON_CODED[w["icon"]], "cloudsCoded": ICON_CODED[w["icon"]].split(":")[-1] or "OV",
        "icon": w["icon"] + ".png",
        "heatindexF": int(round(heat if heat is not None else w["temp"])),
        "heatindexC": int(round(f_to_c(heat if heat is not None else w["temp"]))),
        "windchillF": int(round(chill if chill is not None else w["temp"])),
        "windchillC": int(round(f_to_c(chill if chill is not None else w["temp"]))),
        "feelslikeF": int(round(feels)), "feelslikeC": int(round(f_to_c(feels))),
        "isDay": w["is_day"], "sky": w["sky"], "precipIN": round(w["precip"], 2),
        "precipMM": round(w["precip"] * 25.4, 1), "QC": "O", "QCcode": 10, "flightRule": "VFR",
    }
    return {
        "id": "ZIP" + zipcode, "loc": loc_of(zipcode), "place": place_of(zipcode), "profile": profile_of(zipcode),
        "obTimestamp": int(t.timestamp()), "obDateTime": iso_offset(w["local"]), "ob": ob,
        "raw": "", "relativeTo": {"lat": ZIPS[zipcode]["latitude"], "long": ZIPS[zipcode]["longitude"],
                                  "bearing": 0, "bearingENG": "N", "distanceKM": 0.0, "distanceMI": 0.0},
    }


def advisories(zipcode):
    place = ZIPS[zipcode]
    alerts = DATA["local_alerts"].get(zipcode, {})
    result = []
    for kind in ("severe_alert", "winter_alert"):
        for alert in alerts.get(kind, []):
            begins = dt.datetime.strptime(alert["start"], "%Y-%m-%d %H:%M:%S").replace(tzinfo=UTC)
            expires = dt.datetime.strptime(alert["expire"], "%Y-%m-%d %H:%M:%S").replace(tzinfo=UTC)
            tz = ZoneInfo(place["timezone"])
            result.append({
                "id": hashlib.md5((zipcode + alert["type"] + alert["start"]).encode()).hexdigest(),
                "loc": loc_of(zipcode),
                "details": {"type": kind.split("_")[0].upper(), "name": alert["type"].upper(),
                            "loc": "%sC%03d" % (place["stateabbr"], int(hash01(place["county"]) * 200)),
                            "body": alert["synopsis"]},
                "timestamps": {"begins": int(begins.timestamp()), "beginsISO": iso_offset(begins.astimezone(tz)),
                               "expires": int(expires.timestamp()), "expiresISO": iso_offset(expires.astimezone(tz))},
                "place": place_of(zipcode), "profile": profile_of(zipcode),
            })
    return result


def split_batch_requests(text):
    """Sub-requests are comma-joined; a comma starts a new one only when "/" follows it."""
    return [part for part in re.split(r",(?=/)", text) if part]


def batch_item(sub_request):
    path, _, query = sub_request.partition("?")
    params = parse_qs(query, keep_blank_values=True)
    match = re.fullmatch(r"/(observations|forecasts|advisories)/([^/]+)", path)

    def failure(code, description):
        return {"success": False, "error": {"code": code, "description": description},
                "request": sub_request, "response": []}

    if not match:
        return failure("invalid_request", "Unknown endpoint or action: " + path)
    endpoint, zipcode = match.group(1), unquote(match.group(2))
    if zipcode not in ZIPS:
        return failure("invalid_location", "The requested location was not found.")
    if endpoint == "observations":
        response = observation_response(zipcode)
    elif endpoint == "forecasts":
        interval, periods = forecast_periods(zipcode, params)
        response = [{"loc": loc_of(zipcode), "interval": interval, "periods": periods, "profile": profile_of(zipcode)}]
    else:
        response = advisories(zipcode)
        limit = first_param(params, "limit")
        if limit and limit.isdigit():
            response = response[:int(limit)]
        if not response:
            return {"success": True, "error": {"code": "warn_no_data", "description": "No data available"},
                    "request": sub_request, "response": []}
    return {"success": True, "error": None, "request": sub_request, "response": response}


def handle_batch(params):
    client_id, client_secret = first_param(params, "client_id"), first_param(params, "client_secret")
    if not any(c["client_id"] == client_id and hmac.compare_digest(c["client_secret"].encode(), (client_secret or "").encode())
               for c in DATA["batch_clients"]):
        raise HttpError(401, {"success": False, "error": {"code": "invalid_client",
                                                          "description": "The client provided is invalid."},
                              "response": []})
    requests = first_param(params, "requests")
    if not requests:
        raise HttpError(400, {"success": False, "error": {"code": "invalid_request",
                                                          "description": "No requests were given."},
                              "response": []})
    responses = [batch_item(sub) for sub in split_batch_requests(requests)]
    return {"success": True, "error": None, "response": {"responses": responses}}


# ---------------------------------------------------------------------------------------------
# The app's own API

def user_by_param(params, name="userid"):
    userid = first_param(params, name)
    if not userid:
        raise app_error(400, "Missing user id")
    user = USERS_BY_ID.get(userid)
    if user is None:
        raise app_error(401, "Unknown user")
    return user


def user_zip(user, params):
    zipcode = first_param(params, "zipcode")
    if not zipcode:
        raise app_error(400, "Missing zip code")
    if zipcode not in user["zipcodes"]:
        raise app_error(404, "Zip code %s is not saved for this user" % zipcode)
    return zipcode


def zip_item(user, zipcode):
    place = ZIPS[zipcode]
    return {
        "firstname": user["firstname"], "lastname": user["lastname"], "aamAlias": user["aamAlias"],
        "zipcode": zipcode, "stateabbr": place["stateabbr"], "city": place["city"],
        "timezone": place["timezone"], "latitude": str(place["latitude"]), "county": place["county"],
        "state": place["state"], "longitude": str(place["longitude"]),
    }


def user_states(user):
    return {ZIPS[z]["stateabbr"] for z in user["zipcodes"]}


def regional_alerts_of(user):
    states = user_states(user)
    state_names = {ZIPS[z]["stateabbr"]: ZIPS[z]["state"] for z in ZIPS}
    result = []
    for alert in DATA["regional_alerts"]:
        if alert["stateabbr"] in states:
            item = {k: v for k, v in alert.items() if k != "stateabbr"}
            item["state"] = state_names[alert["stateabbr"]]
            item["city"] = ""
            result.append(item)
    result.sort(key=lambda a: (a["state"], a["county"], a["start"]))
    return result


def local_alerts_of(zipcode):
    place = ZIPS[zipcode]
    alerts = DATA["local_alerts"].get(zipcode, {})

    def tagged(items):
        return [dict(item, state=place["state"], city=place["city"]) for item in items]

    return {"severe_alert": tagged(alerts.get("severe_alert", [])),
            "winter_alert": tagged(alerts.get("winter_alert", [])),
            "timezone": place["timezone"]}


def livecasts_of(zipcode):
    items = [{k: v for k, v in lc.items() if k != "zipcode"} for lc in DATA["livecasts"] if lc["zipcode"] == zipcode]
    items.sort(key=lambda lc: lc["last_updated"], reverse=True)
    return items


def snowfall_report_of(report):
    place = ZIPS[report["zipcode"]]
    day = dt.date.fromisoformat(report["date"])
    end = day + dt.timedelta(days=1)
    return {
        "zipcode": report["zipcode"], "date_start": report["date"], "date_end": end.isoformat(),
        "date_range": "%s 07:00:00 - %s 07:00:00" % (report["date"], end.isoformat()),
        "snowfall": report["snowfall"], "ice": report["ice"], "synopsis": report["synopsis"],
        "stateabbr": place["stateabbr"], "county": place["county"], "state": place["state"], "city": place["city"],
    }


def amount_text(value):
    return "Trace" if value == "0.0001" else "%.2f in" % float(value)


def snowfall_pdf(report):
    r = snowfall_report_of(report)
    lines = [
        "Location: %s, %s %s (%s County)" % (r["city"], r["stateabbr"], r["zipcode"], r["county"]),
        "Report date: %s" % r["date_start"],
        "Period: %s 7:00 AM to %s 7:00 AM local time" % (r["date_start"], r["date_end"]),
        "Snowfall: %s" % amount_text(r["snowfall"]),
        "Ice accumulation: %s" % amount_text(r["ice"]),
        "Synopsis: %s" % r["synopsis"],
        "",
        "Certified by the staff meteorologists.",
    ]
    return pdf_bytes("Certified Snowfall Report %s %s" % (r["zipcode"], r["date_start"]), lines)


def find_report(zipcode, date):
    for report in DATA["snowfall_reports"]:
        if report["zipcode"] == zipcode and report["date"] == date:
            return report
    return None


def valid_date(text):
    try:
        return dt.date.fromisoformat(text or "").isoformat() == text
    except ValueError:
        return False


def questions_of(user, zipcode):
    with POSTED_LOCK:
        posted = [q for q in POSTED_QUESTIONS if q["userid"] == user["userid"]]
    items = [q for q in DATA["ask_a_met"] if q["userid"] == user["userid"] and q["zipcode"] == zipcode] + posted
    items.sort(key=lambda q: q["askedon"], reverse=True)
    return [{"question": q["question"], "answer": q["answer"], "staff": q["staff"],
             "answeredon": q["answeredon"], "customer": q["customer"]} for q in items]


def parse_multipart(content_type, body):
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode("latin-1") + b"\r\n\r\n" + body)
    if not message.is_multipart():
        raise app_error(400, "Expected multipart/form-data")
    fields = {}
    for part in message.iter_parts():
        name = part.get_param("name", header="content-disposition")
        if name:
            payload = part.get_payload(decode=True) or b""
            fields[name] = payload.decode(part.get_content_charset() or "utf-8", "replace")
    return fields


def handle_app(handler, endpoint, params, body):
    host_base = handler.host_base()
    if endpoint == "validateLogin":
        handler.require_method("POST")
        form = parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True)
        email_addr = (first_param(form, "email") or "").strip().lower()
        password = first_param(form, "password") or ""
        for user in DATA["users"]:
            if user["email"].lower() == email_addr and hmac.compare_digest(user["password"].encode(), password.encode()):
                # The caller drops the last two characters and closes with "}" (after removing
                # "\n"), so the object is followed by "\r\n".
                return 200, "application/json", (json.dumps({"status": "success", "userid": user["userid"]}) + "\r\n").encode()
        # The caller treats any body containing "error" as a failure and shows "message".
        return 401, "application/json", json.dumps(
            {"status": "error", "message": "The email or password is incorrect."}).encode()

    handler.require_method("GET")
    if endpoint == "getZipcodes":
        user = user_by_param(params)
        items = [zip_item(user, z) for z in user["zipcodes"]]
        items.sort(key=lambda i: (i["state"], i["city"], i["zipcode"]))
        return 200, "application/json", json.dumps(
            {"zipcode": items, "default_location": zip_item(user, user["default_zipcode"])}).encode()

    if endpoint == "getAlertCount":
        user = user_by_param(params)
        zipcode = user_zip(user, params)
        local = local_alerts_of(zipcode)
        counts = {
            "regional_weather_alert_count": len(regional_alerts_of(user)),
            "local_severe_alert_count": len(local["severe_alert"]),
            "local_winter_alert_count": len(local["winter_alert"]),
            "livecast_count": len(livecasts_of(zipcode)),
        }
        counts["total_alert_count"] = sum(counts.values())
        return 200, "application/json", json.dumps(counts).encode()

    if endpoint == "getRegionalWeatherAlerts":
        return 200, "application/json", json.dumps(regional_alerts_of(user_by_param(params))).encode()

    if endpoint == "getLocalWeatherAlerts":
        user = user_by_param(params)
        return 200, "application/json", json.dumps(local_alerts_of(user_zip(user, params))).encode()

    if endpoint == "getLivecasting":
        user = user_by_param(params)
        return 200, "application/json", json.dumps(livecasts_of(user_zip(user, params))).encode()

    if endpoint == "getAskMetQnA":
        user = user_by_param(params)
        return 200, "application/json", json.dumps(questions_of(user, user_zip(user, params))).encode()

    if endpoint == "getTrafficCameras":
        lat, lon = float_param(params, "lat"), float_param(params, "lon")
        near = []
        for cam in DATA["traffic_cameras"]:
            distance = distance_km(lat, lon, cam["latitude"], cam["longitude"])
            if distance <= 160.0:
                near.append((distance, cam))
        near.sort(key=lambda pair: pair[0])
        result = []
        for _, cam in near[:20]:
            # the camera's own zip code, else the nearest one the data knows, names its city
            place = ZIPS.get(cam["zipCode"]) or min(ZIPS.values(), key=lambda p: distance_km(
                cam["latitude"], cam["longitude"], p["latitude"], p["longitude"]))
            image = host_base + "/img/cameras/" + cam["publicId"]
            result.append({
                "publicId": cam["publicId"], "name": cam["name"], "description": cam["description"],
                "orientation": cam["orientation"], "provider": cam["provider"], "providerFullName": cam["providerFullName"],
                "createdAt": cam["createdAt"],
                "updatedAt": int(now_utc().timestamp() // 60 * 60 * 1000),
                "location": {"zipCode": cam["zipCode"], "cityName": place["city"], "stateName": place["state"],
                             "stateCode": place["stateabbr"], "cityCode": place["city"].upper().replace(" ", "")[:6],
                             "countryCode": "US", "countryName": "United States",
                             "latitude": cam["latitude"], "longitude": cam["longitude"]},
                "content": {"halfJpeg": image + "_half.png", "fullJpeg": image + "_full.png", "hugeJpeg": image + "_huge.png"},
            })
        return 200, "application/json", json.dumps(result).encode()

    if endpoint == "getCertifiedSnowfallReportDates":
        user = user_by_param(params)
        dates = sorted({r["date"] for r in DATA["snowfall_reports"] if r["zipcode"] in user["zipcodes"]}, reverse=True)
        return 200, "application/json", json.dumps({"dates": dates}).encode()

    if endpoint == "getCertifiedSnowfallReports":
        user = user_by_param(params)
        date = first_param(params, "date")
        if not valid_date(date):
            raise app_error(400, "The date must be given as yyyy-MM-dd")
        reports = [snowfall_report_of(r) for r in DATA["snowfall_reports"]
                   if r["date"] == date and r["zipcode"] in user["zipcodes"]]
        reports.sort(key=lambda r: (r["state"], r["city"], r["zipcode"]))
        return 200, "application/json", json.dumps(reports).encode()

    if endpoint == "getCertifiedSnowfallReportPdf":
        user = user_by_param(params)
        zipcode = user_zip(user, params)
        date = (first_param(params, "date") or "")[:10]
        if not valid_date(date):
            raise app_error(400, "The date must be given as yyyy-MM-dd")
        if find_report(zipcode, date) is None:
            raise app_error(404, "No certified report for %s on %s" % (zipcode, date))
        url = "%s/files/snowfall/%s_%s.pdf" % (host_base, zipcode, date)
        return 200, "application/json", json.dumps({"file": url, "status": "success"}).encode()

    raise app_error(404, "Unknown endpoint: " + endpoint)


def handle_post_question(handler, body):
    handler.require_method("POST")
    content_type = handler.headers.get("Content-Type", "")
    if not content_type.lower().startswith("multipart/form-data"):
        raise HttpError(400, ["The question must be sent as multipart/form-data.", "error"])
    fields = parse_multipart(content_type, body)
    user = USERS_BY_ID.get(fields.get("clientId", ""))
    if user is None:
        raise HttpError(401, ["Unknown client.", "error"])
    question = fields.get("theQuestion", "").strip()
    if not question:
        return 200, "application/json", json.dumps(["Please type a question before sending it.", "error"]).encode()
    name = fields.get("name", "").strip() or user["firstname"]
    with POSTED_LOCK:
        POSTED_QUESTIONS.append({
            "userid": user["userid"], "customer": name, "question": question, "answer": None,
            "staff": None, "answeredon": None, "askedon": now_utc().strftime("%Y-%m-%d %H:%M:%S"),
        })
    return 200, "application/json", json.dumps(
        ["Thank you! Your question was sent to our meteorologists.", "success"]).encode()


# ---------------------------------------------------------------------------------------------
# Observation markers

def handle_observations(params):
    min_lat, max_lat = float_param(params, "minlatitude"), float_param(params, "maxlatitude")
    min_lon, max_lon = float_param(params, "minlongitude"), float_param(params, "maxlongitude")
    float_param(params, "z")
    if min_lat > max_lat:
        raise app_error(400, "minlatitude is larger than maxlatitude")

    def in_lon(lon):
        if min_lon <= max_lon:
            return min_lon <= lon <= max_lon
        return lon >= min_lon or lon <= max_lon  # the box crosses the antimeridian

    now = now_utc()
    observed = now.replace(minute=51, second=0, microsecond=0)
    if observed > now:
        observed -= dt.timedelta(hours=1)
    result = []
    for st in DATA["stations"]:
        if not (min_lat <= st["latitude"] <= max_lat and in_lon(st["longitude"])):
            continue
        local = observed.astimezone(ZoneInfo(st["timezone"]))
        temp, dew, wind, deg = st["temp_f"], st["dewpoint_f"], st["wind_mph"], st["wind_degrees"]
        rh = 100.0 * math.exp(17.625 * f_to_c(dew) / (243.04 + f_to_c(dew))) / math.exp(
            17.625 * f_to_c(temp) / (243.04 + f_to_c(temp)))
        chill, heat = wind_chill(temp, wind), heat_index(temp, rh)
        direction = compass(deg)
        result.append({
            "station_id": st["station_id"], "location": st["location"],
            "latitude": "%.4f" % st["latitude"], "longitude": "%.4f" % st["longitude"],
            "observation_time": "Last Updated on %s %d, %s %s" % (
                local.strftime("%b"), local.day, local.strftime("%I:%M %p").lstrip("0"), local.strftime("%Z")),
            "observation_time_rfc822": local.strftime("%a, %d %b %Y %H:%M:%S %z"),
            "last_inserted": (observed + dt.timedelta(minutes=4)).strftime("%Y-%m-%d %H:%M:%S"),
            "weather": st["weather"], "temp_f": "%.1f" % temp, "dewpoint_f": "%.1f" % dew,
            "relative_humidity": "%d" % round(rh),
            "wind_dir": COMPASS_WORDS[direction], "wind_degrees": str(deg), "wind_mph": "%.1f" % wind,
            "wind_kt": str(int(round(wind * 0.869))),
            "wind_string": "Calm" if wind < 1 else "From the %s at %.1f MPH (%d KT)" % (
                COMPASS_WORDS[direction], wind, round(wind * 0.869)),
            "windchill_f": "NA" if chill is None else str(int(round(chill))),
            "heat_index_f": "NA" if heat is None else str(int(round(heat))),
            "pressure_string": "%.1f mb (%.2f in)" % (st["pressure_mb"], st["pressure_mb"] * 0.02953),
            "visibility_mi": "%.2f" % st["visibility_mi"],
        })
    return result


# ---------------------------------------------------------------------------------------------
# Radar service

def radar_sign(key, secret, ts):
    raw = hmac.new(secret.encode(), ("%s:%s" % (key, ts)).encode(), hashlib.sha1).digest()
    return base64.b64encode(raw).decode().replace("/", "_").replace("+", "-")


def radar_check(key, params):
    secrets = {k["key"]: k["secret"] for k in DATA["radar"]["keys"]}
    if key not in secrets:
        raise HttpError(403, {"message": "Unknown key", "code": "invalid_key", "status": 403})
    sig, ts = first_param(params, "sig"), first_param(params, "ts")
    if not sig or not ts or not ts.isdigit():
        raise HttpError(403, {"message": "Missing signature", "code": "missing_signature", "status": 403})
    if not hmac.compare_digest(radar_sign(key, secrets[key], ts).encode(), sig.encode()):
        raise HttpError(403, {"message": "Invalid signature", "code": "invalid_signature", "status": 403})


def radar_product(product, config):
    info = DATA["radar"]["products"].get(product)
    if info is None or config not in info["configs"]:
        raise HttpError(404, {"message": "Unknown product or configuration: %s/%s" % (product, config),
                              "code": "not_found", "status": 404})
    return info


def product_instances(product, info, limit):
    step = info["interval_minutes"] * 60
    now = int(now_utc().timestamp())
    latest = (now - 120) // step * step  # an instance is published two minutes after its time
    result = []
    for i in range(limit):
        t = latest - i * step
        item = {"time": iso_z(dt.datetime.fromtimestamp(t, UTC)),
                "created": iso_z(dt.datetime.fromtimestamp(t + 100 + int(hash01(product, t) * 20), UTC))}
        if info["forecast_minutes"]:
            item["valid_times"] = [iso_z(dt.datetime.fromtimestamp(t + m * 60, UTC))
                                   for m in range(0, info["forecast_minutes"] + 1, info["interval_minutes"])]
        result.append(item)
    return result


def radar_terms(t_hours):
    """Separable terms of the precipitation field: (fx(lon), fy(lat)) pairs summed per pixel."""
    drift = 0.6 * t_hours  # the pattern moves east 0.6 degrees an hour
    wobble = 0.35 * math.sin(t_hours / 3.0)
    return [
        (lambda lon: 0.55 * math.sin((lon - drift) * 1.3), lambda lat: math.sin(lat * 1.7 + wobble)),
        (lambda lon: 0.35 * math.sin((lon - drift) * 2.9 + 1.3), lambda lat: math.cos(lat * 2.3 + 0.7 - wobble)),
        (lambda lon: 0.25 * math.sin((lon - drift) * 0.7), lambda lat: math.cos(lat * 0.9)),
        (lambda lon: 0.25 * math.cos((lon - drift) * 0.7), lambda lat: math.sin(lat * 0.9)),
    ]


def radar_palette(kind):
    table = []
    for q in range(64):
        v = q / 63.0
        if kind == "temperature":
            # blue (cold) to red (warm), half transparent everywhere
            r, g, b = int(255 * v), int(255 * (1 - abs(v - 0.5) * 2)), int(255 * (1 - v))
            table.append(bytes([r, g, b, 150]))
        elif v < 0.62:
            table.append(b"\x00\x00\x00\x00")
        elif v < 0.68:
            table.append(bytes([40, 200, 60, 170]))
        elif v < 0.74:
            table.append(bytes([20, 140, 40, 190]))
        elif v < 0.8:
            table.append(bytes([240, 220, 30, 210]))
        elif v < 0.86:
            table.append(bytes([250, 140, 20, 220]))
        else:
            table.append(bytes([220, 30, 30, 230]))
    return table


def render_field(kind, when, width, height, lon_of_col, lat_of_row, block=2):
    """RGBA rows of the field at time `when`; evaluated every `block` pixels."""
    t_hours = when.timestamp() / 3600.0
    palette = radar_palette(kind)
    cols = list(range(0, width, block))
    rows_at = list(range(0, height, block))
    lons = [lon_of_col(min(width - 1, c + block / 2.0 - 0.5)) for c in cols]
    if kind == "temperature":
        day = 2 * math.pi * t_hours / 24.0
        col_terms = [[0.08 * math.sin(math.radians(lon) * 9 + day) for lon in lons]]
        row_fn = [lambda lat: 1.0]
        offset_fn = lambda lat: 0.95 - (lat + 10.0) / 90.0
    else:
        terms = radar_terms(t_hours)
        col_terms = [[fx(lon) for lon in lons] for fx, _ in terms]
        row_fn = [fy for _, fy in terms]
        offset_fn = lambda lat: 0.0
    out_rows = []
    for r in rows_at:
        lat = lat_of_row(min(height - 1, r + block / 2.0 - 0.5))
        weights = [fy(lat) for fy in row_fn]
        base = offset_fn(lat)
        if kind == "temperature":
            values = [base + c0 * weights[0] for c0 in col_terms[0]]
        else:
            w0, w1, w2, w3 = weights
            c0, c1, c2, c3 = col_terms
            values = [(a * w0 + b * w1 + c * w2 + d * w3) * 0.5 + 0.5 for a, b, c, d in zip(c0, c1, c2, c3)]
        pixels = b"".join(palette[0 if v <= 0 else 63 if v >= 1 else int(v * 63)] * block for v in values)
        row = pixels[:width * 4]
        for _ in range(min(block, height - r)):
            out_rows.append(row)
    return png_bytes(width, height, out_rows, alpha=True)


def handle_radar(path, params):
    parts = path.split("/")  # "", "radar", key, ...
    if len(parts) < 4 or parts[1] != "radar":
        raise HttpError(404, {"message": "Not found", "status": 404})
    key, rest = parts[2], parts[3:]
    radar_check(key, params)

    if rest[:3] == ["meta", "tiles", "product-instances"] and len(rest) == 5 and rest[4].endswith(".json"):
        product, config = rest[3], rest[4][:-len(".json")]
        info = radar_product(product, config)
        limit_text = first_param(params, "limit") or "10"
        if not limit_text.isdigit() or not 1 <= int(limit_text) <= 100:
            raise HttpError(400, {"message": "limit must be between 1 and 100", "status": 400})
        return 200, "application/json", json.dumps(product_instances(product, info, int(limit_text))).encode()

    if rest[:2] == ["tms", "1.0.0"] and len(rest) == 6 and rest[5].endswith(".png"):
        layer = rest[2].split("+")
        if len(layer) != 3:
            raise HttpError(400, {"message": "The layer must be product+configuration+time", "status": 400})
        product, config, time_text = layer
        info = radar_product(product, config)
        when = parse_iso_z(time_text)
        if when is None:
            raise HttpError(400, {"message": "Bad time: " + time_text, "status": 400})
        valid_time = first_param(params, "valid_time")
        if valid_time:
            when = parse_iso_z(valid_time)
            if when is None:
                raise HttpError(400, {"message": "Bad valid_time: " + valid_time, "status": 400})
        try:
            z, x, y = int(rest[3]), int(rest[4]), int(rest[5][:-len(".png")])
        except ValueError:
            raise HttpError(400, {"message": "Bad tile coordinates", "status": 400})
        n = 1 << z if 0 <= z <= 22 else 0
        if not (0 <= x < n and 0 <= y < n):
            raise HttpError(400, {"message": "Tile out of range", "status": 400})
        row_top = n - 1 - y  # TMS rows count from the bottom

        def lon_of_col(c):
            return (x + c / 256.0) / n * 360.0 - 180.0

        def lat_of_row(r):
            return math.degrees(math.atan(math.sinh(math.pi * (1 - 2 * (row_top + r / 256.0) / n))))

        return 200, "image/png", render_field(info["kind"], when, 256, 256, lon_of_col, lat_of_row)

    if rest[:1] == ["wms"] and len(rest) == 3:
        product, config = rest[1], rest[2]
        info = radar_product(product, config)
        wms = {k.upper(): v[0] for k, v in params.items() if v}
        if wms.get("REQUEST", "").lower() != "getmap":
            raise HttpError(400, {"message": "Only REQUEST=GetMap is supported", "status": 400})
        if wms.get("CRS", wms.get("SRS", "")).upper() != "EPSG:3857":
            raise HttpError(400, {"message": "Only CRS=EPSG:3857 is supported", "status": 400})
        when = parse_iso_z(wms.get("LAYERS", ""))
        if when is None:
            raise HttpError(400, {"message": "LAYERS must be an instance time", "status": 400})
        if wms.get("TIME"):
            when = parse_iso_z(wms["TIME"])
            if when is None:
                raise HttpError(400, {"message": "Bad TIME", "status": 400})
        try:
            minx, miny, maxx, maxy = [float(v) for v in wms.get("BBOX", "").split(",")]
            width, height = int(wms.get("WIDTH", "")), int(wms.get("HEIGHT", ""))
        except ValueError:
            raise HttpError(400, {"message": "BBOX, WIDTH and HEIGHT are required", "status": 400})
        if not (minx < maxx and miny < maxy and 0 < width <= 4096 and 0 < height <= 4096):
            raise HttpError(400, {"message": "Bad BBOX or size", "status": 400})

        def lon_of_col(c):
            return math.degrees((minx + (c + 0.5) / width * (maxx - minx)) / EARTH_R)

        def lat_of_row(r):
            return math.degrees(math.atan(math.sinh((maxy - (r + 0.5) / height * (maxy - miny)) / EARTH_R)))

        return 200, "image/png", render_field(info["kind"], when, width, height, lon_of_col, lat_of_row)

    raise HttpError(404, {"message": "Not found", "status": 404})


# ---------------------------------------------------------------------------------------------
# epsg.io transform

def handle_epsg(path, params):
    if path != "/trans":
        raise HttpError(404, {"message": "Not found"})
    s_srs, t_srs = first_param(params, "s_srs") or "4326", first_param(params, "t_srs") or "4326"
    if (s_srs, t_srs) != ("4326", "3857"):
        raise HttpError(400, {"message": "Only s_srs=4326 to t_srs=3857 is supported here"})
    data = first_param(params, "data")
    if not data:
        raise HttpError(400, {"message": "Missing data"})
    points = []
    for pair in data.split(";"):
        try:
            lon, lat = [float(v) for v in pair.split(",")]
        except ValueError:
            raise HttpError(400, {"message": "Bad point: " + pair})
        if not (-90.0 < lat < 90.0 and math.isfinite(lon)):
            raise HttpError(400, {"message": "Latitude out of range: " + pair})
        x = EARTH_R * math.radians(lon)
        y = EARTH_R * math.log(math.tan(math.pi / 4 + math.radians(lat) / 2))
        points.append({"x": repr(x), "y": repr(y)})
    return 200, "application/json", json.dumps(points).encode()


# ---------------------------------------------------------------------------------------------
# Images and files

IMAGE_SIZES = {"half": (160, 120), "full": (320, 240), "huge": (640, 480)}


def handle_image(folder, name):
    if folder == "livecasting" and any(lc["image"] == name for lc in DATA["livecasts"]):
        return picture_png(name, 320, 200)
    if folder == "regionalalerts" and any(a["image"] == name for a in DATA["regional_alerts"]):
        return picture_png(name, 320, 200)
    if folder == "cameras":
        match = re.fullmatch(r"(.+)_(half|full|huge)\.png", name)
        if match and any(c["publicId"] == match.group(1) for c in DATA["traffic_cameras"]):
            width, height = IMAGE_SIZES[match.group(2)]
            return picture_png(match.group(1), width, height)
    return None


# ---------------------------------------------------------------------------------------------
# HTTP plumbing

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "StandIn/1.0"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

    def host_base(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1])

    def require_method(self, method):
        if self.command != method:
            raise HttpError(405, {"status": "error", "message": "Use %s for this endpoint" % method})

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            body = bytearray()
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return bytes(body)
                body += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def send(self, status, content_type, payload):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(payload)

    def do_GET(self):
        self.dispatch()

    def do_POST(self):
        self.dispatch()

    def do_HEAD(self):
        self.dispatch()

    def dispatch(self):
        try:
            try:
                body = self.read_body()
            except ValueError:
                raise HttpError(400, {"status": "error", "message": "Malformed request body"})
            target = urlsplit(self.path)
            if target.scheme:  # absolute-URI request line, as sent to a proxy
                host = target.hostname or ""
            else:
                host = (self.headers.get("Host") or "127.0.0.1").rsplit(":", 1)[0].strip("[]")
            path = unquote(target.path)
            params = parse_qs(target.query, keep_blank_values=True)
            status, content_type, payload = self.route(host.lower(), path, params, body)
        except HttpError as err:
            status, content_type, payload = err.status, "application/json", json.dumps(err.body).encode()
        except Exception:  # one failing request answers 500 and the server keeps running
            sys.stderr.write(traceback.format_exc())
            status, content_type, payload = 500, "application/json", json.dumps(
                {"status": "error", "message": "Internal server error"}).encode()
        try:
            self.send(status, content_type, payload)
        except (BrokenPipeError, ConnectionResetError):
            self.close_connection = True

    def route(self, host, path, params, body):
        if host == "epsg.io":
            self.require_method("GET")
            return handle_epsg(path, params)
        if host not in ("127.0.0.1", "localhost"):
            raise HttpError(502, {"message": "No stand-in for host " + host})
        if path.startswith("/api/MobileApp/"):
            endpoint = path[len("/api/MobileApp/"):]
            if endpoint == "postAskMetQuestion":
                return handle_post_question(self, body)
            return handle_app(self, endpoint, params, body)
        if path == "/api/observations":
            self.require_method("GET")
            return 200, "application/json", json.dumps(handle_observations(params)).encode()
        if path == "/batch":
            self.require_method("GET")
            return 200, "application/json", json.dumps(handle_batch(params)).encode()
        if path.startswith("/radar/"):
            self.require_method("GET")
            return handle_radar(path, params)
        match = re.fullmatch(r"/img/(livecasting|regionalalerts|cameras)/([^/]+)", path)
        if match:
            image = handle_image(match.group(1), match.group(2))
            if image is not None:
                return 200, "image/png", image
        match = re.fullmatch(r"/files/snowfall/(\d{5})_(\d{4}-\d{2}-\d{2})\.pdf", path)
        if match:
            report = find_report(match.group(1), match.group(2))
            if report is not None:
                return 200, "application/pdf", snowfall_pdf(report)
        raise HttpError(404, {"status": "error", "message": "Not found: " + path})


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        error = sys.exc_info()[1]
        if not isinstance(error, (ConnectionError, TimeoutError)):  # a client hanging up is no error
            sys.stderr.write("connection from %s failed: %r\n" % (client_address[0], error))


def main():
    if len(sys.argv) != 2 or not sys.argv[1].isdigit():
        sys.stderr.write("usage: server.py PORT\n")
        sys.exit(2)
    server = Server(("127.0.0.1", int(sys.argv[1])), Handler)

    def stop(signum, frame):
        threading.Thread(target=server.shutdown, daemon=True).start()

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    sys.stderr.write("stand-in server on http://127.0.0.1:%s\n" % sys.argv[1])
    server.serve_forever(poll_interval=0.2)
    server.server_close()


if __name__ == "__main__":
    main()
