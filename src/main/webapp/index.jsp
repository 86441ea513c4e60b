<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="g" uri="/WEB-INF/gcloud.tld" %>
<!DOCTYPE html>
<html>
<head>
<g:ScriptManager debug="${param.debug}" hasList="${param.hasList}" hasTree="${param.hasTree}" hasChart="${param.hasChart}" />
</head>
<body>
<g:ButtonPermit paramValue="${param.status}" assertValue="1,2"><button>status</button></g:ButtonPermit>
<g:ButtonPermit userId="${param.userId}" userRole="admin"><button>admin</button></g:ButtonPermit>
</body>
</html>
