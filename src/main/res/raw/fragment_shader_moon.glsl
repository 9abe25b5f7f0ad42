#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
uniform sampler2D u_NormalMap;
uniform vec3 u_LightPos;
uniform vec3 u_planetCenter;
uniform float u_exposureTime;
uniform float u_PhaseAngle;
uniform vec3 u_sunTruePos;
uniform vec3 u_earthTruePos;
uniform vec3 u_planetTrueCenterCoord;
in vec3 v_Position;
in vec2 v_TexCoordinate;
out vec4 fragColor;

// The Moon with its relief: the normal map tilts the sphere normal; earthshine lights the night
// side a little, more so near new moon (phase angle near pi).
void main() {
    vec3 normal = normalize(v_Position - u_planetCenter);
    vec3 bump = texture(u_NormalMap, v_TexCoordinate).rgb * 2.0 - 1.0;
    normal = normalize(normal + 0.3 * vec3(bump.xy, 0.0));
    vec3 light = normalize(u_LightPos - u_planetCenter);
    float diffuse = max(dot(normal, light), 0.0);
    float earthshine = 0.02 * (1.0 + cos(3.14159265 - u_PhaseAngle)) * 0.5;
    vec3 c = texture(u_Texture, v_TexCoordinate).rgb * (diffuse + earthshine);
    fragColor = vec4(vec3(1.0) - exp(-c * max(u_exposureTime, 1.0)), 1.0);
}
