#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): unpacks the AARs, puts their classes in
# target/classes, links the resources with Debian's aapt into R and target/resources.ap_, and
# makes the TLS key pair of the backend stand-in (stubs/backend).
set -e
cd target
res=""
pkgs=""
for aar in aar/*.aar; do
    d=${aar%.aar}
    mkdir -p "$d" classes
    (cd "$d" && jar xf "../$(basename "$aar")")
    if [ -f "$d/classes.jar" ]; then (cd classes && jar xf "../$d/classes.jar"); fi
    if [ -d "$d/res" ]; then
        # aapt1 can't read <id name="x"/> in values files
        grep -rlZ '<id name=' "$d/res" | xargs -0r sed -i 's|<id name=\([^/]*\)/>|<item type="id" name=\1/>|g'
        res="$res -S $d/res"
    fi
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "${pkgs#:}"
if [ ! -f backend.jks ]; then
    keytool -genkeypair -alias backend -keyalg RSA -validity 3650 -dname CN=backend \
        -ext SAN=dns:apps.fleet-tracking.example,dns:apps.tracker-backend.example \
        -keystore backend.jks -storepass backend -keypass backend
fi
