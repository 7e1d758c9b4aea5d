<?php
// Stand-in for the site's upload handler (up.php), run by `php -S`: saves each userfile[] file
// into UPLOAD_DIR (default /tmp/dnd-uploads) and answers an HTML page of what it received.
$dir = getenv('UPLOAD_DIR') ?: '/tmp/dnd-uploads';
@mkdir($dir, 0777, true);
$h = 'htmlspecialchars';
echo "<html><body><p>session_id: ", $h($_GET['session_id'] ?? ''), "<br>";
echo "userfile_parent: ", $h($_POST['userfile_parent'] ?? ''), "<br>";
if (isset($_SERVER['PHP_AUTH_USER'])) echo "user: ", $h($_SERVER['PHP_AUTH_USER']), "<br>";
echo "</p><table border=1>";
foreach ($_FILES['userfile']['name'] ?? [] as $i => $name) {
    $name = basename($name);
    $saved = move_uploaded_file($_FILES['userfile']['tmp_name'][$i], "$dir/$name");
    echo "<tr><td>", $h($name), "</td><td>", $saved ? filesize("$dir/$name") : "not saved", "</td></tr>";
}
echo "</table><p><a href='http://127.0.0.1:8080/upload.php' target='_blank'>This page in a new window</a></p></body></html>";
