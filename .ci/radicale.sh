#!/usr/bin/env bash
# Starts Debian's radicale (a real CalDAV server) on loopback for the CalDAV tests and prints its URL.
# Installs it with apt-get only when missing. Storage, the plain-text user file (user "caltest",
# password "caltest123") and the log live under target/radicale. A server this script started
# earlier and that still answers is reused.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v radicale >/dev/null; then
  apt-get update -qq >&2
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq radicale >&2
fi
dir="$PWD/target/radicale"
mkdir -p "$dir/collections"
if [ -f "$dir/url" ] && [ -f "$dir/pid" ] && kill -0 "$(cat "$dir/pid")" 2>/dev/null \
   && python3 -c "import sys,urllib.request as u; u.urlopen(sys.argv[1], timeout=2)" "$(cat "$dir/url")" 2>/dev/null; then
  cat "$dir/url"; exit 0
fi
printf 'caltest:caltest123\n' > "$dir/users"
port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1",0)); print(s.getsockname()[1])')
setsid radicale --server-hosts "127.0.0.1:$port" \
  --auth-type htpasswd --auth-htpasswd-filename "$dir/users" --auth-htpasswd-encryption plain \
  --storage-filesystem-folder "$dir/collections" --rights-type owner_only \
  >"$dir/log" 2>&1 < /dev/null &
echo $! > "$dir/pid"
url="http://127.0.0.1:$port/"
for _ in $(seq 50); do
  if python3 -c "import sys,urllib.request as u; u.urlopen(sys.argv[1], timeout=1)" "$url" 2>/dev/null; then
    echo "$url" > "$dir/url"; echo "$url"; exit 0
  fi
  sleep 0.2
done
echo "radicale did not start; see $dir/log" >&2
exit 1
