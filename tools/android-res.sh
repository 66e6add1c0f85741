#!/bin/bash
# Link Android resources with Debian's aapt (v1) for a Maven build.
#   $1 = project basedir, $2 = build directory (target), $3 = optional extra R packages (a:b:c)
# Unpacks the AARs that maven-dependency-plugin copied to $2/aar-files/<scope>/ into $2/aar/<name>/,
# extracts their classes.jar (and libs/*.jar) into $2/classes (scope test: $2/test-classes),
# rewrites the few aapt2-only constructs aapt v1 rejects, links everything
# against a framework resource table, and writes:
#   $2/generated-sources/r/**/R.java  (app package, $3 packages, and every AAR package with resources)
#   $2/aapt/resources.ap_             (binary resources for Robolectric)
#   $2/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(cd "$2" && pwd)
FRAMEWORK=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
mkdir -p "$OUT/generated-sources/r" "$OUT/aapt" "$OUT/classes" "$OUT/test-classes/com/android/tools"

for f in "$OUT"/aar-files/*/*.aar; do
  scope=$(basename "$(dirname "$f")"); name=$(basename "$f" .aar); dir=$OUT/aar/$name
  [ -f "$dir/.unpacked" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$f" -d "$dir" -x 'jni/*' 'assets/*' 'proguard.txt' 'lint.jar' 'annotations.zip' 'public.txt' 'META-INF/*'
  classes=$OUT/classes; [ "$scope" = test ] && classes=$OUT/test-classes
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'META-INF/*'
  done
  touch "$dir/.unpacked"
done

res_args=(); lib_r=(); manifests=()
for f in "$OUT"/aar-files/compile/*.aar "$OUT"/aar-files/runtime/*.aar; do
  [ -f "$f" ] || continue; d=$OUT/aar/$(basename "$f" .aar)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && manifests+=("$d/AndroidManifest.xml")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    lib_r+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)" "$d/R.txt")
  fi
done

# aapt2-only syntax -> aapt v1 syntax (idempotent, edits the unpacked copies in target/aar)
for d in "${res_args[@]}"; do
  [ "$d" = -S ] && continue
  find "$d" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;                              # <id> tag
    s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;                      # re-typed android: attr
    s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
    s{<dimen name="([^"]+)">([0-9.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g; # % dimen
  '
  find "$d" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'  # forward @id refs
  # <macro> (material >= 1.6): inline every @macro/x and drop the definitions
  if grep -rlq '<macro ' "$d"; then
    perl -e '
      my %m; my @f = @ARGV;
      for my $f (@f) { open my $h, "<", $f or die; local $/; my $s = <$h>;
        while ($s =~ m{<macro name="([^"]+)">([^<]*)</macro>}g) { $m{$1} = $2 =~ s/^\s+|\s+$//gr } }
      for my $f (@f) { open my $h, "<", $f or die; local $/; my $s = <$h>; my $o = $s;
        $s =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
        $s =~ s{\@macro/([A-Za-z0-9_]+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1"}ge;
        if ($s ne $o) { open my $w, ">", $f or die; print $w $s } }
    ' $(find "$d" -name '*.xml')
  fi
done

# Poor man's manifest merge: aapt v1 merges no library manifests, but Firebase finds its components
# through the ComponentDiscoveryService meta-data that each Firebase AAR's manifest contributes.
MERGED=$OUT/aapt/AndroidManifest.xml
regs=$(cat /dev/null "${manifests[@]}" | perl -0ne 'print "$1\n" while /android:name="(com\.google\.firebase\.components:[^"]+)"/g' | sort -u)
if [ -n "$regs" ] && ! grep -q 'ComponentDiscoveryService' "$MANIFEST"; then
  REGS="$regs" perl -0pe '
    my $m = join "", map { qq{            <meta-data android:name="$_" android:value="com.google.firebase.components.ComponentRegistrar" />\n} } split /\n/, $ENV{REGS};
    s{</application>}{        <service android:name="com.google.firebase.components.ComponentDiscoveryService" android:exported="false">\n$m        </service>\n    </application>};
  ' "$MANIFEST" > "$MERGED"
else
  cp "$MANIFEST" "$MERGED"
fi

# Debian's aapt links against the API 29 framework table: resources for API 30 and later are dropped,
# and core's android:lStar (API 31) becomes a local attribute of the same R field name.
for d in "${res_args[@]}"; do [ "$d" = -S ] && continue
  find "$d" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$d" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e 's{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g'
done

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
app_res=(); [ -d "$APP_RES" ] && app_res=(-S "$APP_RES")
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
own=(); [ -n "${3:-}" ] && own=(--extra-packages "$3")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MERGED" "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$OUT/generated-sources/r" -F "$OUT/aapt/resources.ap_" \
  --output-text-symbols "$OUT/aapt" "${own[@]}"
set +x
# One R class per library package, holding only the symbols listed in that AAR's R.txt, with the ids
# aapt just assigned (what the Android Gradle plugin does; aapt's own --extra-packages would copy
# every symbol into every package: ~1.8M lines of R.java for this dependency set).
perl -e '
  my ($appR, $outdir, $skip, @libs) = @ARGV; my %id; my %skip = map { $_ => 1 } split /:/, $skip;
  open my $a, "<", $appR or die "$appR: $!";
  while (<$a>) { chomp; /^(int(?:\[\])?) (\w+) (\w+) (.*)$/ and $id{"$2 $3"} = [$1, $4] }
  my %byPkg;
  for (my $i = 0; $i < @libs; $i += 2) {
    my ($pkg, $rtxt) = @libs[$i, $i + 1]; next if $skip{$pkg}; open my $r, "<", $rtxt or die;
    while (<$r>) { /^int(?:\[\])? (\w+) (\w+) / and exists $id{"$1 $2"} and $byPkg{$pkg}{$1}{$2} = 1 }
  }
  for my $pkg (keys %byPkg) {
    (my $dir = $pkg) =~ s{\.}{/}g; $dir = "$outdir/$dir"; system("mkdir", "-p", $dir) == 0 or die;
    open my $o, ">", "$dir/R.java" or die;
    print $o "package $pkg;\n\npublic final class R {\n";
    for my $t (sort keys %{$byPkg{$pkg}}) {
      print $o "  public static final class $t {\n";
      for my $n (sort keys %{$byPkg{$pkg}{$t}}) {
        my ($jt, $v) = @{$id{"$t $n"}}; $v =~ s/^\{ *(.*?) *\}$/{ $1 }/;
        print $o "    public static final $jt $n = $v;\n";
      }
      print $o "  }\n";
    }
    print $o "}\n";
  }
' "$OUT/aapt/R.txt" "$OUT/generated-sources/r" "$app_pkg:${3:-}:androidx.viewpager" "${lib_r[@]}"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MERGED
android_resource_apk=$OUT/aapt/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$app_pkg
PROPS
