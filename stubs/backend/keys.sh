#!/usr/bin/env bash
# Stand-in support: makes the backend replacement's self-signed TLS key (every *.example host
# of the code in its SAN) and a trust store holding its certificate, for the tests' JVM.
set -euo pipefail
dir=$1
pass=$2
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
hosts=$(grep -v '^#' "$(dirname "$0")/../hosts" | awk '{print $2}' | sort -u | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$hosts,ip:127.0.0.1" -storetype PKCS12 -keystore "$dir/server.p12" \
    -storepass "$pass" -keypass "$pass" -noprompt
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/stub.crt"
keytool -importcert -alias stub -file "$dir/stub.crt" -storetype PKCS12 -keystore "$dir/trust.p12" \
    -storepass "$pass" -noprompt
