#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to $1/aars (classes into $1/classes for javac, kotlinc and surefire),
# then compiles the app's resources with the AARs' ones by Debian's aapt into R classes and a resource
# apk that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
out=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res_args=(-S src/main/res)
packages=(ru.damochka.android)
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*'; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Debian's aapt (Android 10) knows no "navigation" resource type: the graphs are compiled as xml
# resources, and each R class gets a navigation class with their ids (NavInflater reads any xml).
nav=()
if [ -d src/main/res/navigation ]; then
  rm -rf "$out/navigation-res" && mkdir -p "$out/navigation-res/xml"
  cp src/main/res/navigation/*.xml "$out/navigation-res/xml/"
  res_args+=(-S "$out/navigation-res")
  for f in src/main/res/navigation/*.xml; do nav+=("$(basename "$f" .xml)"); done
fi
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$out/merged-assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --ignore-assets '!.svn:!.git:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*.scc:*~:<dir>navigation' \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
  -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"
if [ ${#nav[@]} -gt 0 ]; then
  find "$out/generated-sources/r" -name R.java | while read -r r; do
    grep -q "class navigation {" "$r" && continue
    awk -v names="${nav[*]}" '
      BEGIN { n = split(names, a, " "); for (i = 1; i <= n; i++) want[a[i]] = 1 }
      { line[NR] = $0 }
      /public static final class xml \{/ { inxml = 1 }
      inxml && /^    \}/ { inxml = 0 }
      inxml && match($0, /int [A-Za-z0-9_]+=/) { if (substr($0, RSTART + 4, RLENGTH - 5) in want) nav = nav $0 "\n" }
      END { for (i = 1; i <= NR; i++) { print line[i]; if (line[i] ~ /^public final class R \{/) printf "    public static final class navigation {\n%s    }\n", nav } }
    ' "$r" > "$r.tmp" && mv "$r.tmp" "$r"
  done
fi
