#!/usr/bin/env bash
# Unpacks the androidx AARs that Maven copied to target/aars and runs Debian's aapt over the app's
# resources and theirs: classes go to target/classes (test AARs to target/aars/test-classes), the
# resource table to target/resources.ap_, the AAR packages' R classes to
# target/generated-sources/aapt. The checked-in com.dorralio.nba2km.R stays the only one of its name.
set -euo pipefail
base=$1
target=$2
aars=$target/aars
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$aars/test-classes" "$gen"
res_args=()
packages=()
for aar in "$aars"/main/*.aar "$aars"/test/*.aar; do
  name=$(basename "$aar" .aar)
  kind=$(basename "$(dirname "$aar")")
  dir=$aars/unpacked/$name
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  classes=$target/classes
  [ "$kind" = test ] && classes=$aars/test-classes
  [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
  [ "$kind" = test ] && continue
  if [ -d "$dir/res" ]; then
    # aapt v1 wants ids declared as items.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# The ad SDK's video screen reads its resources through com.draratix.android.R.
packages+=(com.draratix.android)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -J "$gen" -F "$target/resources.ap_"
rm -f "$gen/com/dorralio/nba2km/R.java"
