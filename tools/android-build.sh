#!/usr/bin/env bash
# Android build steps that Maven lacks: unpack the AARs, put their classes on the classpath,
# and run Debian's aapt to make R.java and the resources APK.
#   resources AARS_LIST AARS_DIR MANIFEST RES_DIR GEN_DIR RES_APK CLASSES_DIR
#   classes   AARS_LIST CLASSES_DIR
set -euo pipefail
AAPT=${AAPT:-aapt}
ANDROID_FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

read_list() { IFS=: read -r -a AARS < "$1" || true; }

extract_classes() { # aar_dir classes_dir
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$2" && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null || jar xf "$jar")
  done
}

unpack() { # aar target_dir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

case "$1" in
  resources)
    list=$2 aars_dir=$3 manifest=$4 res=$5 gen=$6 apk=$7 classes=$8
    read_list "$list"
    rm -rf "$aars_dir" "$gen"; mkdir -p "$aars_dir" "$gen" "$classes"
    args=(-S "$res") pkgs=()
    for aar in "${AARS[@]}"; do
      [ -n "$aar" ] || continue
      name=$(basename "$aar" .aar); dir="$aars_dir/$name"
      unpack "$aar" "$dir"
      extract_classes "$dir" "$classes"
      if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then args+=(-S "$dir/res"); fi
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    done
    extra=$(IFS=:; echo "${pkgs[*]}")
    "$AAPT" package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" "${args[@]}" \
      -I "$ANDROID_FRAMEWORK_RES" -J "$gen" -F "$apk" --extra-packages "$extra"
    ;;
  classes)
    read_list "$2"; mkdir -p "$3"
    for aar in "${AARS[@]}"; do
      [ -n "$aar" ] || continue
      tmp=$(mktemp -d); unpack "$aar" "$tmp"; extract_classes "$tmp" "$3"; rm -rf "$tmp"
    done
    ;;
esac
