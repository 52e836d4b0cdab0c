<?xml version="1.0" encoding="UTF-8"?>
<helpset>
  <title>Book</title>
  <maps><mapref location="map.xml"/></maps>
</helpset>
