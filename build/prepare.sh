#!/usr/bin/env bash
# Builds what Maven cannot: the classes of the served AARs as one jar, and the resource table with
# the R classes, made by Debian's aapt from src/main/res and the AARs' res/.
set -euo pipefail
cd "$(dirname "$0")/.."
AAR=target/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if [ ! -f "$AAR/classes.jar" ]; then
  rm -rf "$AAR"
  mvn -q -B -f build/aars.xml dependency:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory="$PWD/$AAR/dl"
  mkdir -p "$AAR/classes"
  for f in "$AAR"/dl/*; do
    name=$(basename "$f"); name=${name%.*}
    case "$f" in
      *.aar) mkdir -p "$AAR/x/$name"; unzip -q -o "$f" -d "$AAR/x/$name"
             [ -f "$AAR/x/$name/classes.jar" ] && unzip -q -o "$AAR/x/$name/classes.jar" -d "$AAR/classes" ;;
      *.jar) unzip -q -o "$f" -d "$AAR/classes" ;;
    esac
  done
  rm -rf "$AAR/classes/META-INF"
  jar cf "$AAR/classes.jar" -C "$AAR/classes" .
fi
# Every package that reads an R: the AARs' own and the project's modules. One table, one id a name.
pkgs=$(for m in "$AAR"/x/*/AndroidManifest.xml; do
         d=$(dirname "$m"); [ -s "$d/R.txt" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m"
       done | sort -u | tr '\n' ':')
pkgs="${pkgs}$(tr '\n' ':' < build/r-packages.txt)"
res=(-S src/main/res)
for d in "$AAR"/x/*/res; do [ -n "$(ls -A "$d")" ] && res+=(-S "$d"); done
rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$FRAMEWORK" \
  -J target/generated-sources/r --extra-packages "${pkgs%:}" -F target/resources.ap_
