#!/bin/sh
# Starts the stand-in server (StandInServer.java) in the background on port 443 of this machine, with a self-signed
# certificate for every host the code names, and prints the JVM flags that send the code's requests to it.
# Usage: stubs/server/start.sh [dir]    (dir holds keystore, trust store, hosts file, data and log; default target/stand-in)
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${1:-target/stand-in}
mkdir -p "$DIR"
DIR=$(cd "$DIR" && pwd)
PASS=stand-in
HOSTS="sync-service.example accounts.example service.example backend.example registration.example invites.example
 web-service.example api-service.example api.example search-backend.example mathml-production.example
 mathml-staging.example mathml-development.example devices.mobile-sdk.example links.studyhub.example
 app.studyhub.example support.example"

if [ ! -f "$DIR/keystore.p12" ]; then
    SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
        -ext "san=${SAN%,}" -storetype PKCS12 -keystore "$DIR/keystore.p12" -storepass $PASS -keypass $PASS
    keytool -exportcert -rfc -alias stand-in -keystore "$DIR/keystore.p12" -storepass $PASS -file "$DIR/stand-in.pem"
    keytool -importcert -noprompt -alias stand-in -file "$DIR/stand-in.pem" -storetype PKCS12 \
        -keystore "$DIR/truststore.p12" -storepass $PASS
fi
echo "127.0.0.1 localhost" $HOSTS > "$DIR/hosts"

nohup java "$HERE/StandInServer.java" "$DIR/keystore.p12" 443 "$HERE/seed.json" "$DIR/data" > "$DIR/server.log" 2>&1 &
echo $! > "$DIR/server.pid"
for i in $(seq 60); do
    if curl -s -o /dev/null --resolve sync-service.example:443:127.0.0.1 --cacert "$DIR/stand-in.pem" https://sync-service.example/api/v3/app; then
        echo "-Djdk.net.hosts.file=$DIR/hosts -Djavax.net.ssl.trustStore=$DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=$PASS"
        exit 0
    fi
    sleep 1
done
echo "stand-in server did not answer; see $DIR/server.log" >&2
exit 1
