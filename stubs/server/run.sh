#!/usr/bin/env bash
# Stand-in for the app's backend: builds and starts the stub server (src/stub/Server.java) on
# 127.0.0.1:80 and :443 with the data of seed.json, in the foreground (Ctrl-C stops it).
#   stubs/server/run.sh        start it; if something already answers on port 80, use that and exit
#   stubs/server/run.sh wait   wait until port 80 answers (the pom runs this before the tests)
#   stubs/server/run.sh stop   stop the server this script started (pid in $STUB_PIDFILE, else work/server.pid)
# work/ (git-ignored) gets the classes and, on first need, keytool's self-signed certificate for
# the API and update hosts of ../hosts: server.p12 for the server, trust.p12 for the JVM that runs the app (password below).
set -euo pipefail
dir="$(cd "$(dirname "$0")" && pwd)"
work="$dir/work"
pass=stubserver
pidfile="${STUB_PIDFILE:-$work/server.pid}"
# true when an HTTP server answers on 127.0.0.1:80
up() {
  (exec 3<>/dev/tcp/127.0.0.1/80 && printf 'GET /version.xml HTTP/1.0\r\nHost: update.example\r\n\r\n' >&3 &&
    read -r -t 5 line <&3 && [[ $line == HTTP/* ]]) 2>/dev/null
}
if [ "${1:-}" = wait ]; then
  for _ in $(seq 60); do up && { echo "stub server: answering on 127.0.0.1:80"; exit 0; }; sleep 0.5; done
  echo "stub server: nothing answers on 127.0.0.1:80" >&2
  exit 1
fi
if [ "${1:-}" = stop ]; then
  pid=$(cat "$pidfile" 2>/dev/null || true)
  if [ -n "$pid" ] && grep -q stub.Server "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid"
    for _ in $(seq 40); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
  fi
  rm -f "$pidfile"
  exit 0
fi
if up; then
  echo "stub server: already running on 127.0.0.1:80, using it"
  exit 0
fi
gson="${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar}"
[ -f "$gson" ] || mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.13.2
mkdir -p "$work"
san=$(grep -v '^#' "$dir/../hosts" | tr ' ' '\n' | grep -E '^(app|api|update)[.a-z-]*example$' | sed 's/^/dns:/' | paste -sd,)
if [ ! -f "$work/trust.p12" ] || [ "$0" -nt "$work/trust.p12" ] || [ "$dir/../hosts" -nt "$work/trust.p12" ]; then
  rm -f "$work/server.p12" "$work/server.crt" "$work/trust.p12"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.example \
    -ext SAN=$san -keystore "$work/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass
  keytool -exportcert -rfc -alias stub -keystore "$work/server.p12" -storepass $pass -file "$work/server.crt"
  keytool -importcert -noprompt -alias stub -file "$work/server.crt" -keystore "$work/trust.p12" \
    -storetype PKCS12 -storepass $pass
fi
main="$work/classes/stub/Server.class"
if [ ! -f "$main" ] || [ -n "$(find "$dir/src" "$dir/run.sh" -newer "$main")" ]; then
  rm -rf "$work/classes"
  javac -encoding UTF-8 -d "$work/classes" -cp "$gson" "$dir"/src/stub/*.java
fi
echo $$ >"$pidfile"
exec java -Djava.awt.headless=true -cp "$work/classes:$gson" stub.Server "$dir" $pass
