#!/usr/bin/env bash
# Starts the stand-in server (unless it is running) and runs the app in Robolectric from
# SplashActivity (launcher/.../AppLauncher.kt). Usage: tools/start.sh [email password] [steps]
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8089}
mkdir -p target
if ! (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
  python3 stubs/server/server.py "$PORT" > target/server.log 2>&1 &
  for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break; sleep 0.1; done
fi
BASE=http://127.0.0.1:$PORT
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapi.base.url=$BASE/api/MobileApp/ -Dobservation.url=$BASE/api/observations \
  -Dlivecast.image.url=$BASE/img/livecasting/ -Dregional.image.url=$BASE/img/regionalalerts/ -Dforecast.base.url=$BASE/batch -Dradar.base.url=$BASE/radar \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$PORT \
  ${1:+-Demail=$1} ${2:+-Dpassword=$2} ${3:+"-Dsteps=$3"}
