#!/bin/bash
# Stand-in for the SDK's backend: makes the TLS key/trust stores once, then runs Server.java.
# Usage: run.sh <workDir> <classpath with fastjson-1.2.83.jar>
set -e
if [ $# -ne 2 ]; then echo "usage: $0 <workDir> <classpath>" >&2; exit 2; fi
WORK="$1"
CP="$2"
DIR="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$WORK"
if [ ! -f "$WORK/server.p12" ]; then
    # SAN = every host name in the hosts file
    SAN=$(awk '!/^#/ && NF >= 2 { printf "%sdns:%s", (n++ ? "," : ""), $2 }' "$DIR/hosts")
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=main.example" -ext "SAN=$SAN" -storetype PKCS12 \
        -keystore "$WORK/server.p12" -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias server -keystore "$WORK/server.p12" -storepass changeit \
        -file "$WORK/server.pem"
    rm -f "$WORK/trust.p12"
    keytool -importcert -noprompt -alias server -file "$WORK/server.pem" -storetype PKCS12 \
        -keystore "$WORK/trust.p12" -storepass changeit
fi
exec java -cp "$CP" "$DIR/Server.java" "$WORK" "$DIR/data.json"
