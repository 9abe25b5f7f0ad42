#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
uniform vec3 u_LightPos;
uniform vec3 u_planetCenter;
uniform float u_exposureTime;
uniform float u_radiusAU;
in vec3 v_Position;
in vec2 v_TexCoordinate;
out vec4 fragColor;

// Ring texture, darkened where the planet's shadow falls: a point is in shadow when the line
// towards the light passes within one planet radius (1 in model units) of the centre.
void main() {
    vec4 c = texture(u_Texture, v_TexCoordinate);
    vec3 toLight = normalize(u_LightPos - v_Position);
    vec3 toCentre = u_planetCenter - v_Position;
    float along = dot(toCentre, toLight);
    float distanceToAxis = length(toCentre - along * toLight);
    float planetRadius = length((u_planetCenter));
    float shadow = (along > 0.0 && distanceToAxis < u_radiusAU) ? 0.1 : 1.0;
    vec3 rgb = c.rgb * shadow;
    fragColor = vec4(vec3(1.0) - exp(-rgb * max(u_exposureTime, 1.0)), c.a);
}
