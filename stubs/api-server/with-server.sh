#!/usr/bin/env bash
# Runs a command with the API stand-in server (server.py) answering for api.example on this
# machine: makes a self-signed certificate, a trust store and a hosts file in run/ (the pom's
# argLine points the app's JVM at them), starts the server, runs the command, stops the server.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run="$here/run"
rm -rf "$run"
mkdir -p "$run"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=api.example \
  -addext subjectAltName=DNS:api.example -keyout "$run/key.pem" -out "$run/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias api.example -file "$run/cert.pem" -storetype PKCS12 \
  -keystore "$run/trust.p12" -storepass changeit >/dev/null 2>&1
echo "127.0.0.1 api.example" > "$run/hosts"
python3 -u "$here/server.py" "$run/cert.pem" "$run/key.pem" > >(tee "$run/server.log") 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null || true' EXIT
until grep -q ready "$run/server.log" 2>/dev/null; do
  kill -0 $server 2>/dev/null || { echo "the API stand-in server did not start" >&2; exit 1; }
  sleep 0.2
done
"$@"
