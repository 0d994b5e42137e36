#!/usr/bin/env bash
# Starts what the app needs on this machine: the MQTT broker (Debian's mosquitto, loopback, port
# 1883) and the cloud API replacement (stubs/cloud.py, HTTPS on port 443). On the first run it makes
# the replacement's self-signed certificate, for every host name in stubs/hosts, and the Java trust
# store that the JVM is given (-Djavax.net.ssl.trustStore=stubs/tls/truststore.p12).
set -e
cd "$(dirname "$0")"
mkdir -p tls
if [ ! -f tls/truststore.p12 ]; then
    san=$(awk '/^127/ { for (i = 2; i <= NF; i++) printf "%sDNS:%s", (i > 2 ? "," : ""), $i }' hosts)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=api.example \
        -addext "subjectAltName=$san" -keyout tls/key.pem -out tls/cert.pem 2>/dev/null
    keytool -importcert -noprompt -alias cloud -file tls/cert.pem \
        -keystore tls/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
# The id of each process started here is added to tls/pids, so that .ci/run ends only those.
if ! pgrep -x mosquitto >/dev/null; then
    nohup mosquitto -p 1883 > tls/mosquitto.log 2>&1 &
    echo $! >> tls/pids
fi
if ! pgrep -f "python3 cloud.py" >/dev/null; then
    nohup python3 cloud.py > tls/cloud.log 2>&1 &
    echo $! >> tls/pids
fi
for i in $(seq 50); do
    grep -q "cloud API replacement" tls/cloud.log 2>/dev/null && exit 0
    sleep 0.2
done
cat tls/cloud.log; exit 1
