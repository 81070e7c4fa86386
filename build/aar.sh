#!/usr/bin/env bash
# Unpacks the .aar dependencies listed by dependency:build-classpath and runs Debian's aapt,
# which writes R.java for the app and every library package.
set -euo pipefail
base=$1
target=$2
aar=$target/aar
gen=$target/generated-sources/aapt
mkdir -p "$aar" "$gen" "$target/classes" "$target/test-classes" "$target/aapt"

unpack() { # list-file classes-dir
    tr ':' '\n' < "$1" | while read -r file; do
        [ -n "$file" ] || continue
        name=$(basename "$file" .aar)
        dir=$aar/$name
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$file" -d "$dir"
            # aapt 1 rejects a format on android: attributes inside library styleables
            find "$dir/res" -path '*/values*' -name '*.xml' 2>/dev/null |
                xargs -r sed -i -E -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
                    -e 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g'
        fi
        jars=("$dir"/classes.jar "$dir"/libs/*.jar)
        for jar in "${jars[@]}"; do
            # exit 11: a jar without META-INF
            [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
        done
        echo "$dir"
    done
}

main_dirs=$(unpack "$target/aar-main.txt" "$target/classes")
test_only=$(comm -13 <(tr ':' '\n' < "$target/aar-main.txt" | sort) <(tr ':' '\n' < "$target/aar-test.txt" | sort) | tr '\n' ':')
echo "$test_only" > "$target/aar-test-only.txt"
unpack "$target/aar-test-only.txt" "$target/test-classes" > /dev/null

res_args=()
packages=()
for dir in $main_dirs; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$extra" \
    -F "$target/aapt/resources.apk"
