#!/usr/bin/env bash
# Called by Maven (generate-sources) with the build directory: unpacks the AARs that Maven copied,
# puts their classes on the class path and builds R and the resource package with Debian's aapt.
set -euo pipefail
B="$1"; cd "$(dirname "$0")"
U="$B/aar-unpacked"; rm -rf "$U" "$B/generated-sources/r"
mkdir -p "$U" "$B/classes" "$B/test-classes" "$B/generated-sources/r"
res_args=(); pkgs=()
for kind in main test; do
  out="$B/classes"; [ "$kind" = test ] && out="$B/test-classes"
  for aar in "$B/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d="$U/$(basename "$aar" .aar)"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out"; done
    if [ "$kind" = main ] && [ -d "$d/res" ]; then
      # aapt v1 rejects AAPT2's <id name="x"/>
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$d/res")
      [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -A src/main/assets "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$B/generated-sources/r" -F "$B/resources.ap_"
