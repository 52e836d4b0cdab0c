// Functions called by the topics that the help servlet rewrites.

// Called when a topic has loaded; with popup set the topic is itself shown in a popup.
function vt_topicsOnLoad(popup)
{
  var layer = document.getElementById('_ohw_prs');
  if (layer != null)
    layer.style.visibility = 'hidden';
}

// Opens the page of an associative link in a small window.
function vt_launchAlink(url)
{
  window.open(url, '_ohw_alink', 'width=400,height=300,resizable=yes,scrollbars=yes');
}

// Shows a topic in the popup layer.
function vt_launchPopup(url)
{
  var frame = document.getElementById('_ohw_render_frame');
  var layer = document.getElementById('_ohw_prs');
  frame.src = url;
  layer.style.left = '20px';
  layer.style.top = (window.pageYOffset + 20) + 'px';
  layer.style.visibility = 'visible';
}

// Any click in the popup layer hides it.
function vt_genericClick(event)
{
  document.getElementById('_ohw_prs').style.visibility = 'hidden';
}
