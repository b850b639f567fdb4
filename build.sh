#!/usr/bin/env bash
# Android build step that Maven runs before compiling (see pom.xml): Maven copies the AAR libraries
# to target/aars but puts none on a class path, so their classes are unpacked into target/classes
# (target/test-classes for test ones), and Debian's aapt links their resources with src/main/res
# into the R classes and the resource APK that Robolectric loads. Last, the stand-in server's
# self-signed certificate and the trust store the app's JVM uses (stubs/).
set -eu
cd "$(dirname "$0")/target"
res=() pkgs=()
for aar in aars/*.aar aars-test/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  out=classes; [[ $aar == aars-test/* ]] && out=test-classes
  rm -rf "$dir"; mkdir -p "$dir" $out; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  [ -d "$dir/res" ] || continue
  # Debian's aapt (v1) reads no <id name="..."/>, which some libraries' values files hold.
  grep -rlZ '<id name=' "$dir/res" | xargs -0r sed -i 's/<id name=/<item type="id" name=/g'
  res+=(-S "$dir/res")
done
mkdir -p generated-sources/aapt test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/aapt -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(dirname "$PWD")/src/main/AndroidManifest.xml
android_custom_package=com.prinevex.visoratencionciudadanamxv005
END
[ -f tls/trust.p12 ] && exit 0
mkdir -p tls
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=www.reportes-ciudad.example" -ext "SAN=dns:www.reportes-ciudad.example,dns:www.reportes.example" \
  -storetype PKCS12 -keystore tls/server.p12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore tls/server.p12 -storepass changeit -file tls/server.cer
keytool -importcert -noprompt -alias server -file tls/server.cer -storetype PKCS12 \
  -keystore tls/trust.p12 -storepass changeit
