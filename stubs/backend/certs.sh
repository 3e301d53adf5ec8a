#!/bin/sh
# Certificates and hosts file for the backend stub (stubs/backend/src/stubs/backend/BackendStub.java),
# which stands in for the app's HTTPS backend. Makes, in OUTDIR:
#   server.p12  the stub's key and certificate (PKCS12, password changeit), for -Dbackend.keystore
#   trust.p12   a trust store holding that certificate (PKCS12, password changeit)
#   hosts       the backend's host names mapped to 127.0.0.1, for -Djdk.net.hosts.file
# The keys are made only if missing. A client JVM then gets
#   -Djdk.net.hosts.file=OUTDIR/hosts -Djavax.net.ssl.trustStore=OUTDIR/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -eu
[ $# -eq 1 ] || { echo "usage: $0 OUTDIR" >&2; exit 2; }
out=$1
mkdir -p "$out"

if [ ! -f "$out/server.p12" ]; then
    rm -f "$out/trust.p12"
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit \
        -dname "CN=bot.alerts.example, O=NYP EAS backend stub" \
        -ext SAN=dns:alerts-api.example,dns:api.example,dns:updates.example,dns:bot.alerts.example
fi

if [ ! -f "$out/trust.p12" ]; then
    keytool -exportcert -rfc -alias backend -keystore "$out/server.p12" -storepass changeit \
        -file "$out/server.crt"
    keytool -importcert -noprompt -alias backend -file "$out/server.crt" \
        -storetype PKCS12 -keystore "$out/trust.p12" -storepass changeit
fi

# With jdk.net.hosts.file set, the JVM resolves names from this file only, so localhost stays listed.
cat > "$out/hosts" <<HOSTS
127.0.0.1 alerts-api.example api.example updates.example bot.alerts.example
127.0.0.1 localhost $(hostname)
HOSTS
