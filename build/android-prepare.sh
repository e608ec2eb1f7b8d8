#!/bin/sh
# Run by Maven in the build folder: unzips each AAR, puts its classes on the class path,
# and makes R and the resource package with aapt from the app's res and the AARs' res.
# Usage: android-prepare.sh PROJECT_DIR
set -e
project=$1
unpack() {
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && unzip -qo "../$(basename "$a")")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && unzip -qqo "$OLDPWD/$j" -x 'META-INF/*'); fi
    done
  done
}
mkdir -p classes test-classes generated-sources/r
unpack aars classes
unpack test-aars test-classes
res=''; pkgs=''
for d in aars/*/; do
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] || continue
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -A "$project/src/main/assets" -J generated-sources/r -F resources.ap_
# The checked-in Manifest.java is kept.
rm -f generated-sources/r/com/miritec/MiriTec/Manifest.java
